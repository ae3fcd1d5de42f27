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

/**
 * Card layout:<br>
 * 0 - 27: pyramid of seven rows; 21 - 27 is the bottom row<br>
 * 28: pile of removed cards<br>
 * 29, 30: waste piles<br>
 * 31: stock pile<br>
 */
public class PairSumRules extends SolitaireGame {

	// For pyramid pile k (0..20), the index of the left one of the two piles covering it.
	int[] coverIndex = new int[28];
	// Cards of a pair waiting to be removed, and the piles they came from.
	ArrayList<Card> pendingCards = new ArrayList<Card>();
	ArrayList<Pile> pendingPiles = new ArrayList<Pile>();
	
	public PairSumRules() {
		setDeckCount(1);
		setPileCount(32);
		setTableauPiles(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21
				, 22, 23, 24, 25, 26, 27);
		setWastePiles(29, 30);
		setStockPile(31);
		
		setEmptyStartPile(30);
		setDealCounts();
		setImages(Drawables.pairSumImage, Drawables.pairSumIcon);
		setGameOption(Game.settings.getGameOption());
	}
	
	@Override
	protected boolean isRemoved(Card c) {
		return c.getPile() == Game.piles[28];		
	}

	@Override
	public void autoPlay() {
		// remove a pair chosen by the player
		if (pendingCards.size() > 0) {
			
			// Both cards of the pair go into one history group, so they are undone together.
			Game.history.beginGroup();
			Game.moveCards(pendingCards, Game.piles[28], 2);
			Game.history.recordMoves(pendingCards, pendingPiles);
			
			// A removed pair scores 50, the same amount scoreMove gives for a move onto pile 28.
			Game.score.add(50);
			// The queue is cleared after the move, so the pair is removed only once.
			pendingCards.clear();
			pendingPiles.clear();
			Game.display.refresh();
		}
		else if (Game.settings.isAutoMoveEnabled()) {
			ArrayList<Card> cards = new ArrayList<Card>();
			ArrayList<Pile> piles = new ArrayList<Pile>();
			// This covers the pyramid, both waste piles and the stock. isUncovered is true for
			// every pile above 20.
			for (int i=0; i<32; i++) {
				if (i != 28) {
					if (Game.piles[i].isEmpty() == false) {
						if (isUncovered(Game.piles[i])) {
							// A king (13) needs no partner, so every uncovered king is removed on
							// its own.
							if (Game.piles[i].getTopCard().getRank() == 13) {
								cards.add(Game.piles[i].getTopCard());
								piles.add(Game.piles[i]);
							}
						}
					}
				}
			}
			if (cards.isEmpty() == false) {
				Game.history.recordAutoMoves(cards, piles);
				Game.moveCards(cards, Game.piles[28], 2);
			}
		}
	}
	
	@Override
	public void reset() {
		super.reset();
		// Clearing the queued cards stops autoPlay from removing a pair chosen before the reset.
		pendingCards.clear();
		pendingPiles.clear();
	}
	
	@Override
	public int scoreMove(ArrayList<Card> selectedCards, int[] from, int[] to, boolean isUndo) {
		int amount = 0;
		
		int src = from[0];
		int dst = to[0];
		if (dst == 28) {
			amount = 50;
		}
		else if (selectedCards.size() > 1) {
			// A move of more than one card from the waste onto the deck is the waste being turned
			// over.
			if (src == getWastePile().getIndex() && dst == getDeckPile().getIndex()) {
				// turning the waste pile back over costs points
				return -200;
			}
		}
		return amount;
	}
	
	private boolean isUncovered(Pile p) {
		// The bottom row, 21-27, and all piles after it have nothing covering them.
		if (p.getIndex() > 20) {
			return true;
		}
		else {
			// Pile k is covered by coverIndex[k] and the pile to its right. For example, pile 1 is
			// covered by piles 3 and 4.
			Pile leftCover = Game.piles[coverIndex[p.getIndex()]];
			Pile rightCover = Game.piles[coverIndex[p.getIndex()]+1];
			if (leftCover.isEmpty() && rightCover.isEmpty()) {
				return true;
			}
			else return false;
		}
	}
	
	@Override
	public int dealRow() {
		
		if (getDeckPile().isEmpty() == false) {
			// if draw pile isn't empty, flip the next card up
			Game.drawCard(getDeckPile().getTopCard(), getWastePile());
			return 1;
		}
		else if (getWastePile().isEmpty() == false) {
			// The recycle is recorded before any card moves, so the record holds the waste as it
			// was.
			Game.history.recordRecycle(getWastePile().cards);
			// Taking the top card each time reverses the waste's order on the deck.
			while (getWastePile().size() > 0) {
				Game.moveCard(getWastePile().getTopCard(), getDeckPile(), 2);
			}
			// Each turn of the waste costs 200.
			Game.score.add(-200);
			return 2;
		}
		else {
			return 0;
		}
	}

	@Override
	public void layoutCards(RelativeLayout parent, boolean landscape, Context ctx) {
		sizeCards(parent, 8, 6);
		int spacer=getHorizontalSpacing(parent,7,8);
		
		int cardsInRow=0;
		int pile=0;
		for (int row=0; row<7; row++) {
			cardsInRow++;
			// The row holds row+1 cards and is centred with its spacers. Each row starts half a
			// card height below the one before, so the rows overlap.
			int xOffset=parent.getWidth()/2-(cardsInRow*Card.width)/2-row*spacer/2;
			int yOffset=row*Card.height/2+(landscape?Card.width/2/2:Card.width/2);
			for (int i=0; i<cardsInRow; i++) {
				// (row+2)*(row+1)/2 is the first pile of the next row, and adding i gives the left
				// covering pile. For pile 2 (row 1, i=1) this is 3*2/2+1 = 4, so piles 4 and 5
				// cover it. The bottom-row values point past 27, but isUncovered never reads them.
				coverIndex[pile]=(row+2)*cardsInRow/2 +i;
				Game.piles[pile].setX(xOffset + i*(spacer+Card.width));
				Game.piles[pile].setY(yOffset);
				Game.piles[pile].setStackStyle(Pile.STYLE_SINGLE);
				pile++;
			}
		}
		
		// 28 is the pile of removed cards below the pyramid
		Game.piles[28].setX(Game.piles[21].getX() + Card.width/2 + spacer/2);
		Game.piles[28].setY(Game.piles[21].getY() + Card.height + (landscape?Card.width/2/2:Card.width/2));

		Game.piles[29].setX(Game.piles[24].getX() + Card.width/2);
		Game.piles[29].setY(Game.piles[28].getY());
		Game.piles[31].setX(Game.piles[29].getX() + Card.width + spacer);
		Game.piles[31].setY(Game.piles[28].getY());
		// Pile 31 is set as both the stock pile and the draw pile.
		setDrawPile(Game.piles[31]);
		Game.piles[30].setX(Game.piles[31].getX() + Card.width + spacer);
		Game.piles[30].setY(Game.piles[28].getY());	
	}

	@Override
	public Pile findDestination(Card sourceCard) {
		// kings are removed on their own
		if (sourceCard.getRank() == 13) {
			return Game.piles[28];
		}
		else {
			Pile bestMatch = null;
			// The pyramid is searched from the bottom row upward. The first uncovered pile whose
			// top card adds up to 13 with this card wins, such as a 9 with a 4. If none does, the
			// waste and then the deck are tried.
			for (int pos = getLastTableauIndex(); pos >= 0; pos--) {
				if (Game.piles[pos].isEmpty() == false && sourceCard.getPileIndex() != pos) {
					if (isUncovered(Game.piles[pos])) {
						if (sourceCard.getRank() + Game.piles[pos].getTopCard().getRank() == 13) {
							bestMatch = Game.piles[pos];
							break;
						}
					}
				}
			}
			if (bestMatch == null && getWastePile().isEmpty() == false && sourceCard.getPile() != getWastePile()) {
				if (sourceCard.getRank() + getWastePile().getTopCard().getRank() == 13) {
					bestMatch = getWastePile();
				}
			}
			if (bestMatch == null && getDeckPile().isEmpty() == false && sourceCard.getPile() != getDeckPile()) {
				if (sourceCard.getRank() + getDeckPile().getTopCard().getRank() == 13) {
					bestMatch = getDeckPile();
				}
			}
			if (bestMatch != null) {
				// The target's card is queued first and the moved card second, with their piles in
				// the same order. autoPlay removes them.
				pendingCards.add(bestMatch.getTopCard());
				pendingCards.add(sourceCard);
				pendingPiles.add(bestMatch);
				pendingPiles.add(sourceCard.getPile());
				return bestMatch;
			}
			else {
				if (sourceCard.getPile() == getDeckPile()) {		// a deck card goes to the waste pile
					return getWastePile();
				}
				return null;
			}
		}
	}
	
	@Override
	public boolean handlesTap(float lastX, float lastY) {
		// A tap on the deck pile counts only while it is empty, but a tap on the stock pile always
		// counts.
		return ((getDeckPile().isEmpty()&&getDeckPile().contains(lastX, lastY))
				|| getStockPile().contains(lastX, lastY));
	}

	@Override
	public boolean canPickUp(Card c) {
		if (c.getPileIndex() == 28) {
			return false;		// removed cards stay removed
		}
		else if (c.getPileIndex() == getWastePile().getIndex()) {
			return true;	// the waste pile's card can always be picked up
		}
		else {
			// test if open pile
			Pile source =c.getPile();
			if (source.getIndex() > 20 || isUncovered(source)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean canPlaceCard(Pile destination, Card sourceCard) {
		if (destination.getIndex() == 31) {
			return false;		// nothing goes onto the stock pile
		}
		else if (destination.getIndex() == 28 && sourceCard.getRank() == 13) {
			return true;
		}
		else if (destination.getIndex() != 28 && destination.isEmpty() == false
				&& isUncovered(destination) && sourceCard.getRank() + destination.getTopCard().getRank() == 13) {
			
			// Only one pair is queued at a time; any earlier pair is dropped here.
			pendingCards.clear();
			pendingPiles.clear();
			
			pendingCards.add(destination.getTopCard());
			pendingCards.add(sourceCard);
			pendingPiles.add(destination);
			pendingPiles.add(sourceCard.getPile());
			
			
			return true;
		}
		else {
			return (sourceCard.getPile() == getDeckPile() && destination == getWastePile());	// a deck card may go onto the waste pile
		}
	}

	/**
	 * Deals 28 cards to the pyramid and one to the waste pile.
	 */
	@Override
	public void dealInitialCards() {
		prepareDeck();
		// now just deal out 28 cards
		for (int i=0; i<28; i++) {
			Game.moveCard(getDeckPile().getTopCard(), Game.piles[i], 2);
		}
		Game.moveCard(getDeckPile().getTopCard(), getWastePile(), 2);
	}
	
	@Override
	public Move findHint(ArrayList<Card> excludedCards) {
		ArrayList<Pile> choices = new ArrayList<Pile>();
		for (int pos=0; pos<=getLastTableauIndex(); pos++) {
			if (isUncovered(Game.piles[pos])){
				if (Game.piles[pos].isEmpty() == false) {
					if (excludedCards.contains(Game.piles[pos].getTopCard()) == false) {
						choices.add(Game.piles[pos]);
					}
				}
			}
		}
		if (getWastePile().isEmpty() == false && excludedCards.contains(getWastePile().getTopCard()) == false) {
			choices.add(getWastePile());
		}
		if (Game.piles[30].isEmpty() == false && excludedCards.contains(Game.piles[30].getTopCard()) == false) {
			choices.add(Game.piles[30]);
		}
		for (Pile source: choices) {
			// A king among the choices is hinted for removal before any pair is tried.
			if (source.getTopCard().getRank() == 13)	{
				return new Move(source.getTopCard(), Game.piles[28]);
			}
			for (Pile target: choices) {
				if (source.getIndex() == target.getIndex() || isUncovered(source) == false) {
					continue;
				}
				if (source.getTopCard().getRank() + target.getTopCard().getRank() == 13) {
					return new Move(source.getTopCard(), target);
				}
			}
		}
		return null;
	}
	
	@Override
	public boolean isFoundationComplete() {
		for (int i=0; i<=getLastTableauIndex(); i++) {
			if (Game.piles[i].isEmpty() != true) {
				return false;
			}
		}
		// The pyramid must be clear. Then either the goal mode matches the decoded setting, or
		// both waste piles must be empty as well.
		return (Game.settings.getGoalMode().equals(StringTable.decode(-7881930744049985948L))
				|| (getWastePile().isEmpty() && Game.piles[30].isEmpty()));
	}
    
}
