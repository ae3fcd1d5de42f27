/*
 * Sets up a one-deck solitaire on 11 piles. Four single-card holding piles (0-3) feed four
 * foundations (4-7), which climb from a 7, and a centre pile (8), which runs down from 6 to ace
 * and then starts again at 6. The stock (10) feeds one waste pile (9). canPlaceCard decides every
 * placement, and findHint and findDestination reuse it through canPlaceOn. autoPlay, onUndo and
 * onGameStarted each refresh the label on pile 8, which shows the rank that pile needs next.
 */
package app.solitaire;

import android.content.Context;
import android.widget.RelativeLayout;

import app.solitaire.core.Game;
import app.solitaire.model.Card;
import app.solitaire.model.Move;
import app.solitaire.model.Pile;
import app.solitaire.ui.Drawables;
import app.solitaire.util.StringTable;

import java.util.ArrayList;

public class AlternatingStackRules extends SolitaireGame {
	
	/**
	 * Deal counts are all zero, so the tableau starts empty and every card begins in the stock.
	 */
	public AlternatingStackRules() {
		setDeckCount(1);
		setPileCount(11);
		setTableauPiles(0, 1, 2, 3);
		setFoundationPiles(4, 5, 6, 7, 8);
		setWastePiles(9);
		setStockPile(10);
		
		setDealCounts(0, 0, 0, 0);
		setColorRule(ColorRule.ALTERNATING_COLOR);
		setImages(Drawables.alternatingStackImage, Drawables.alternatingStackIcon);
	}

	@Override
	public void layoutCards(RelativeLayout parent, boolean landscape, Context ctx) {
		int yOffset=0;		// shift all cards down by this much
		sizeCards(parent, 8, 6);
		int spacer = getHorizontalSpacing(parent,4,4);
		int rowSpacer = getVerticalSpacing(parent,3,2);
		// Centres a block five card widths and three spacers wide. The 3x3 grid is shifted half a
		// card at places, leaving room for the stock column on the right.
		int xOffset = (int) ((parent.getWidth()-Card.width*5-spacer*3)/2.0);
		yOffset = (int) ((parent.getHeight()-Card.height*4-spacer*2)/2.0);
		Game.piles[4].setX(xOffset + Card.width/2);
		Game.piles[4].view.setY(yOffset + Card.height / 2);
		Game.piles[0].setX(Game.piles[4].getX() + spacer + Card.width);
		Game.piles[0].view.setY(yOffset);
		Game.piles[5].setX(Game.piles[0].getX() + spacer + Card.width);
		Game.piles[5].view.setY(yOffset + Card.height / 2);
		Game.piles[1].setX(xOffset);
		Game.piles[1].setY(Game.piles[4].getY() + Card.height + rowSpacer);
		Game.piles[8].setX(Game.piles[0].getX());
		Game.piles[8].setY(Game.piles[1].getY());	
		Game.piles[2].setX(Game.piles[5].getX() + Card.width/2);
		Game.piles[2].setY(Game.piles[1].getY());
		Game.piles[6].setX(Game.piles[4].getX());
		Game.piles[6].setY(Game.piles[1].getY() + Card.height + rowSpacer);
		Game.piles[3].setX(Game.piles[0].getX());
		Game.piles[3].setY(Game.piles[6].getY() + Card.height/2);
		Game.piles[7].setX(Game.piles[5].getX());
		Game.piles[7].setY(Game.piles[6].getY());	
		Game.piles[10].setX(Game.piles[5].getX() + 2 * spacer + Card.width);
		Game.piles[10].setY(Game.piles[5].getY() + Card.height/2 + rowSpacer/2);
		Game.piles[9].setX(Game.piles[10].getX());
		Game.piles[9].setY(Game.piles[10].getY() + Card.height + rowSpacer);

		
		// stacking style of piles 4-8 and the stock
		for (Pile d : Game.piles) {
			if (d.getIndex() > 3 && d.getIndex() <= 7) {
				d.setStackStyle(Pile.STYLE_FOUNDATION);
			}
			else if (d.getIndex()==8) {
				d.setStackStyle(Pile.STYLE_CENTER);
			}
			else if (d.getIndex()==10) {
				d.setStackStyle(Pile.STYLE_STOCK);
			}
		}
		
		createLabels(1, Card.width, parent, ctx);
		attachLabel(0, Game.piles[8]);
	}
	
	@Override
	public void onUndo() {
		refreshLabel();
	}

	@Override
	public void onGameStarted() {
		refreshLabel();
	}

	@Override
	public void autoPlay() {
		// Skips work while input is busy, so a refill cannot run during another move.
		if (Game.input.isBusy()) {
			return;
		}
		// refill an empty waste pile from the stock
		if (Game.piles[9].isEmpty()) {
			if (Game.piles[10].isEmpty() == false) {
				// The move is recorded before the card leaves the stock, so undo can put it back
				// there.
				Game.history.recordMove(Game.piles[10].getTopCard(), Game.piles[10]);
				Game.moveCard(Game.piles[10].getTopCard(), Game.piles[9], 2);
			}
		}
		refreshLabel();
	}
	
	@Override
	public boolean canPlaceCard(Pile destination, Card c) {
		// Piles 0-3 take a card only when empty, so each holds at most one card.
		if (destination.getIndex() < 4) {
			return destination.isEmpty();
		}
		else if (destination.getIndex() < 8) {
			if (destination.isEmpty()) {
				return (c.getRank() == 7);		// empty piles 4-7 start with a 7
			}
			// Foundations build up by rank with no colour rule, so a 7 of any suit is followed by
			// an 8 of any suit.
			return fitsSequence(destination, c, ColorRule.DOESNT_MATTER, Order.ASCENDING);
		}
		else if (destination.getIndex() == 8) {
			// An ace on top counts like an empty pile, so the next run of 6 down to ace can begin.
			if (destination.isEmpty() || destination.getTopCard().getRank() == 1) {
				return (c.getRank() == 6);		// pile 8 starts with a 6, and again after an ace
			}
			return fitsSequence(destination, c, ColorRule.DOESNT_MATTER, Order.DESCENDING);
		}
		else {
			return false;
		}
	}
	
	@Override
	public Move findHint(ArrayList<Card> excludeCards) {
		// try to place a card from piles 0-3 on piles 4-8
		for (int i=0; i<=3; i++) {
			Pile source = Game.piles[i];
			if (source.isEmpty() != true) {
				// Each holding pile has at most one card, so card 0 is its only card.
				Card c = source.getCard(0);
				if (excludeCards.contains(c) == false) {
					for (int j=4; j<=8; j++) {
						if (c.canPlaceOn(Game.piles[j])) {
							return new Move(c, Game.piles[j]);
						}
					}
				}
			}
		}
		// Only the waste pile's top card is offered. Stock cards are never suggested.
		if (Game.piles[9].size() > 0) {		// top card on waste stack
			if (excludeCards.contains(Game.piles[9].getTopCard()) == false) {
				for (int j=4; j<=8; j++) {
					if (Game.piles[9].getTopCard().canPlaceOn(Game.piles[j])) {
						return new Move(Game.piles[9].getTopCard(), Game.piles[j]);
					}
				}
			}
		}
		return null;
	}

	@Override
	public int scoreMove(ArrayList<Card> selectedCards, int[] from, int[] to, boolean isUndo) {
		int pointsEarned = 0;
		int src = from[0];
		int dst = to[0];
		
		// Example: holding pile 2 to foundation 5 earns 60, foundation 5 back to pile 9 costs 75,
		// and waste to stock costs 200. Any other move scores 0.
		if ((src<=3 || src==9) && dst >= 4 && dst <=8) {
			pointsEarned = 60;
		} 
		else if ((dst <=3 || dst==9) && src >= 4 && src <=8) {
			pointsEarned = -75;
		}
		else if (src == 9 && dst == 10) {
			pointsEarned = -200;
		}
		return pointsEarned;
	}

	// label of pile 8 shows the rank it needs next
	private void refreshLabel() {
		
		int nextRank;
		// A full pile 8 holds 24 cards: four runs of 6 down to ace. A size of 24 or an empty pile
		// clears the rank shown.
		if (Game.piles[8].isEmpty() || Game.piles[8].size() == 24) {
			nextRank = -1;
		}
		else {
			// nextRank is the rank pile 8 needs next. A 4 on top needs a 3, and an ace on top needs a
			// 6 because the run restarts.
			if (Game.piles[8].getTopCard().getRank() == 1) {
				nextRank = 6;
			}
			else nextRank = Game.piles[8].getTopCard().getRank()-1;
		}

		
		String msg;
		if (nextRank != -1) {
			// Ranks 2 to 10 are shown as digits, so a 5 on top shows "4". Ranks 0, 1, 11 and 12
			// use stored strings.
			switch (nextRank) {
			case 0:
				msg = StringTable.decode(-7881930795589593500L);
				break;
			case 1:
				msg = StringTable.decode(-7881930786999658908L);
				break;
			case 11:
				msg = StringTable.decode(-7881930778409724316L);
				break;
			case 12:
				msg = StringTable.decode(-7881930804179528092L);
				break;
			default:
				msg = Integer.toString(nextRank);
				break;
			}
		}
		else {
			msg = StringTable.decode(-7881930752639920540L);
		}
		setLabelText(0, msg);
		
	}

	@Override
	public boolean isFoundationComplete() {
		// piles 4-7 must hold 7 cards each and pile 8 must hold 24
		for (int i=4; i<=7; i++) {
			if (Game.piles[i].size() != 7) {
				return false;
			}
		}
		// Four foundations of 7 cards (7 to king) plus 24 on pile 8 make 52, the whole deck.
		return (Game.piles[8].size() == 24);
	}
	
	@Override
	public boolean canPickUp(Card c) {
		// Any face-up card may be picked up, wherever it lies.
		return c.isFaceUp();
	}
	
	@Override
	public int dealRow() {
		
		// Returns 1 when a card is drawn, 2 when the waste is turned back, and 0 when both piles
		// are empty.
		if (getStockPile().size() >0) {
			Game.drawCard(getStockPile().getTopCard(), Game.piles[9]);
			return 1;
		} 
		else { 
			if (Game.piles[9].size() != 0) {
				// turn the waste pile back onto the stock, last card first
				ArrayList<Card> wasteCards = new ArrayList<Card>();
				for (int i=0; i<Game.piles[9].size(); i++) {
					wasteCards.add(Game.piles[9].getCard(i));
				}
				ArrayList<Card> deck = new ArrayList<Card>();
				for (int i=0; i<wasteCards.size(); i++) {
					// Reverses the bottom-to-top copy. A waste of A, B, C (C on top) gives [C, B,
					// A].
					deck.add(wasteCards.get(wasteCards.size()-1-i));
				}
				Game.moveCards(deck, Game.piles[10], 3);
				return 2;
			} 
			return 0;
		}
		
	}

	@Override
	public void dealInitialCards() {
		// Only one card is dealt, onto the waste, and flip turns that single card over.
		Game.moveCard(getStockPile().getTopCard(), Game.piles[9], 2);
		
		Game.piles[9].getCard(0).flip();
	}
	
	@Override
	public Pile findDestination(Card c) {
		// Foundations and pile 8 are tried before the holding piles, so a card goes onto a
		// foundation whenever it can.
		for (int i=4; i<=8; i++) {
			if (c.canPlaceOn(Game.piles[i])) {
				return Game.piles[i];
			}
		}
		// empty piles 0-3
		for (int i=0; i<=3; i++) {
			if (Game.piles[i].isEmpty() && c.canPlaceOn(Game.piles[i])) {
				return Game.piles[i];
			}
		}
		// Returns null when no pile accepts the card.
		return null;
	}
}
