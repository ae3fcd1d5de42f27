package app.solitaire;

import android.content.Context;
import android.widget.RelativeLayout;

import app.solitaire.core.Game;
import app.solitaire.model.Card;
import app.solitaire.model.Move;
import app.solitaire.model.Pile;

import java.util.ArrayList;

/**
 * Ten-column deal-out style<br>
 * piles 10..13 are the foundations
 */
public class ColumnRules extends TenColumnLayout {
	
	public ColumnRules() {
		setDeckCount(1);
		setPileCount(14);
		setTableauPiles(0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
		setFoundationPiles(10, 11, 12, 13);
		
		setEmptyStartPile(0);
		useCustomDeal();
		setColorRule(ColorRule.DOESNT_MATTER);
		
	}
	
	@Override
	public void dealInitialCards() {
		prepareDeck();
		// deal 2 to 7 cards onto piles 1-6
		for (int i=1; i<7; i++) {
			for (int j=0; j<i+1; j++) {
				Game.moveCard(getDeckPile().getTopCard(), Game.piles[i], 2);	
			}
		}
		// eight cards each onto piles 7-9
		for (int i=0; i<3; i++) {
			for (int j=0; j<8; j++) {
				Game.moveCard(getDeckPile().getTopCard(), Game.piles[i+7], 2);
			}
		}
	}
	
	@Override
	public void layoutCards(RelativeLayout parent, boolean landscape, Context ctx) {
		sizeCardsToFit(parent, landscape, 11.0, 12);
		
		int largestSpacer=getHorizontalSpacing(parent,10,11);
		
		
		// layout cols 10, 11, 12, 13
		int leftX = parent.getWidth()/2 - Card.width*2 - (int)(1.5*largestSpacer);
		for (int i=0; i<4; i++) {
			Game.piles[i+10].setX(leftX + i*Card.width + i*largestSpacer);
			Game.piles[i+10].view.setY(1 + (landscape ? Card.width/4 : Card.width/2));
		}
		
		// This centres ten columns and nine spacers. For example, width 1100, card 80 and spacer
		// 20 give 550-400-80-10 = 60. The last column then ends at 60+9*100+80 = 1040, which
		// leaves 60 on the right as well.
		leftX = parent.getWidth()/2 - Card.width*5 - largestSpacer*4 - largestSpacer/2;
		for (int f=0; f<10; f++) {
			Game.piles[f].setX(leftX + f*largestSpacer + f*Card.width);
			Game.piles[f].setY(Game.piles[10].getY() + Card.height + (landscape ? Card.width/4 : Card.width/2) + 1.0F);
		}
	}

	@Override
	public int dealRow() {
		// There is no stock to deal from, so this always returns 0.
		return 0;
	}
	
	@Override
	public int scoreMove(ArrayList<Card> selected, int[] from, int[] to, boolean isUndo) {
		if (to[0] >= 10 && to[0] < 14) {
			// Every placement onto a foundation scores 200.
			return 200;
		}
		return 0;
	}
	
	@Override
	public boolean isFoundationComplete() {
		// The game is complete when each foundation holds all 13 ranks.
		return (Game.piles[10].size() == 13 && Game.piles[11].size() == 13 && Game.piles[12].size() == 13 && Game.piles[13].size() == 13);
	}
		
	@Override
	public boolean canAutoFinish() {
		// every non-empty pile 0-9 must have no face-down cards and be one same-suit sequence
		for (int i=0; i<10; i++) {
			if (Game.piles[i].size() > 0) {
				// A face-down card or a break in suit anywhere blocks the auto-finish. Empty piles are
				// ignored.
				if (Game.piles[i].getFaceDownCount() != 0 ||
						isSequence(Game.piles[i], 0, ColorRule.SAME_FAMILY) == false) {

					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Finds the first instance of a card whose family matches the top card on another pile.
	 */
	@Override
	public Move findSimpleHint() {
		for (int j=0; j<10; j++) {
			Pile pSrc=Game.piles[j];
			if (pSrc.isEmpty() != true) {
				// Card 0 is the bottom card, so the hint moves a whole column onto a pile whose
				// top card has the same suit.
				Card c = pSrc.getCard(0);	
				for (int k=0; k<10; k++) {
					Pile pDst=Game.piles[k];
					if (j!=k && pDst.isEmpty()==false && pDst.getTopCard().getSuit() == c.getSuit()) {
						if (c.canPlaceOn(pDst)) {
							return new Move(c,pDst);
						}
					}
				}
			}
		}
		return null;
	}
	
}
