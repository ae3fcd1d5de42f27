/*
 * Runs a FreeCell-style solitaire variant over thirteen indexed piles: tableau 0-3 plus a side
 * pile 4, foundations 5-8, reserves 9-11 and stock 12. The first card dealt to foundation 5 fixes
 * baseRank, which then drives the foundation placeholder images, the empty-foundation drop rule,
 * the hint filter and the auto-finish check. Deal, layout, hints, auto-moves, scoring and stock
 * taps are hooks that read and move cards through the shared Game.piles array, recording moves in
 * Game.history. Either dealCards or startGame must set baseRank before any rule that reads it.
 */
package app.solitaire;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;

import app.solitaire.util.StringTable;
import app.solitaire.core.Game;
import app.solitaire.model.Card;
import app.solitaire.model.Move;
import app.solitaire.model.Pile;

import java.util.ArrayList;

public class FreeCellGame2 extends SolitaireGame {
	/**
	 * Rank a card needs to start an empty foundation; it stays 0 until dealCards or startGame sets
	 * it.
	 */
	private int baseRank;

	public FreeCellGame2(){
		setDecks(1);
		setRankCount(13);
		setTableau(0, 1, 2, 3, 4);
		setFoundations(5, 6, 7, 8);
		setReserves(9, 10, 11);
		setStock(12);
		setColorRule(SolitaireGame.ColorRule.ALTERNATING_COLOR);
	}
	/**
	 * Ranks 2-13 each get their own placeholder image, while rank 1 or any other value falls back
	 * to the plain empty image; the same image goes on all four foundations.
	 */
	private void updateFoundationImages(){
		Bitmap image;
		switch(baseRank){
			case 2:image = Pile.rank2Image;break;
			case 3:image = Pile.rank3Image;break;
			case 4:image = Pile.rank4Image;break;
			case 5:image = Pile.rank5Image;break;
			case 6:image = Pile.rank6Image;break;
			case 7:image = Pile.rank7Image;break;
			case 8:image = Pile.rank8Image;break;
			case 9:image = Pile.rank9Image;break;
			case 10:image = Pile.rank10Image;break;
			case 11:image = Pile.rank11Image;break;
			case 12:image = Pile.rank12Image;break;
			case 13:image = Pile.rank13Image;break;
			default:image = Pile.emptyImage;break;
		}
		for(int j = 5; j < 9; j++)
			Game.piles[j].setImage(image);
	}

	@Override
	public void layoutCards(RelativeLayout mainLayout, boolean landscape, Context applicationContext){
		layoutPiles(mainLayout, landscape, 8.0, 10);
		int space = computeSpacing(mainLayout, 7, 8);
		// The foundation row does not sit centred: with width 1000, card width 100 and space 10,
		// leftEdge is 500-50-300-30 = 120, so the piles sit at 120, 230, 340 and 450, and the last
		// ends at 550, half a card right of centre.
		int leftEdge = ((mainLayout.getWidth() / 2) - (Card.CARD_WIDTH / 2)) - Card.CARD_WIDTH * 3;
		leftEdge -= space * 3;
		for(int i = 0; i < 4; i++){
			Game.piles[i + 5].setX(leftEdge + (space * i) + (Card.CARD_WIDTH * i));
			Game.piles[i + 5].view.setY((landscape ? Card.CARD_WIDTH / 4 : Card.CARD_WIDTH / 2) + 1);
		}
		// The reserves are fanned half a card apart, measured back from the right edge, so the top
		// card on pile 11 shows in full.
		leftEdge = mainLayout.getWidth() - (space * 2) - Card.CARD_WIDTH * 3;
		for(int i = 0; i < 3; i++){
			Game.piles[i + 9].setX(leftEdge + (Card.CARD_WIDTH / 2) * i);
			Game.piles[i + 9].view.setY((landscape ? Card.CARD_WIDTH / 4 : Card.CARD_WIDTH / 2) + 1);
		}
		// The stock sits one card plus one space right of pile 11, and pile 4 goes below the
		// stock.
		Game.piles[12].setX(Game.piles[11].getX() + Card.CARD_WIDTH + space);
		Game.piles[12].setY(Game.piles[11].getY());
		Game.piles[4].setX(Game.piles[12].getX());
		Game.piles[4].setY(Game.piles[12].getY() + Card.CARD_HEIGHT + (landscape ? Card.CARD_WIDTH / 4 : Card.CARD_WIDTH / 2));
		// The tableau uses the same x positions as the foundations, one card height plus a margin
		// below them.
		leftEdge = ((mainLayout.getWidth() / 2) - (Card.CARD_WIDTH / 2)) - Card.CARD_WIDTH * 3;
		leftEdge -= space * 3;
		for(int i = 0; i < 4; i++){
			Game.piles[i].setX(leftEdge + (space * i) + (Card.CARD_WIDTH * i));
			Game.piles[i].setY(Game.piles[7].getY() + Card.CARD_HEIGHT + (landscape ? Card.CARD_WIDTH / 4 : Card.CARD_WIDTH / 2));
		}
		for(int i = 9; i < 12; i++)
			Game.piles[i].setImage(Pile.emptyReserveImage);
		Game.piles[12].setImage(Pile.emptyStockImage);
	}
	@Override
	public void autoPlay(){
		if(Game.autoMover.isBusy()){
			return;
		}
		// refill empty tableau piles from pile 4
		for(int i = 0; i < 4; i++)
			if(Game.piles[i].isEmpty() && !Game.piles[4].isEmpty()){
				Game.moveCard(Game.piles[4].peek(), Game.piles[i], 2);
				Game.history.addMove(Game.piles[i].peek(), Game.piles[4]);
				if(!Game.piles[4].isEmpty())
					Game.piles[4].peek().flip();
			}
		boolean usesAllReserves = Game.rules.getVariantName().equals(StringTable.decode(-7881930911553710492L));
		KlondikeGame.moveCardStack(stock(), Game.piles[9], Game.piles[10], Game.piles[11], usesAllReserves);
	}
	@Override
	public Move findHint(ArrayList<Card> cardsToIgnore){
		Card card;
		for(int i = 0; i <= 4; i++){
			Pile p = Game.piles[i];
			if(!p.isEmpty()){
				// The bottom card of the pile stands for moving the whole pile onto another
				// occupied tableau pile; a pile whose bottom card has baseRank is not offered for
				// this move.
				card = p.getCard(0);
				if(!cardsToIgnore.contains(card) && card.getRank() != baseRank){
					for(int j = 0; j <= 3; j++)
						if(j != i && !Game.piles[j].isEmpty() && card.canStackOn(Game.piles[j]))
							return(new Move(card, Game.piles[j]));
				}
				card = p.peek();
				if(!cardsToIgnore.contains(card)){
					for(int j = 5; j <= 8; j++)
						if(card.canStackOn(Game.piles[j]))
							return(new Move(card, Game.piles[j]));
				}
			}
		}
		// A reserve card is offered only when it is exposed: pile 9 needs 10 and 11 empty, pile 10
		// needs 11 empty, and pile 11 is always checked, which matches isMovable. Foundations are
		// tried before tableau piles.
		for(int i = 0; i < 3; i++)
			if(i >= 2 || Game.piles[11].isEmpty())
				if(i != 0 || Game.piles[10].isEmpty())
					if(Game.piles[i + 9].size() > 0 && !cardsToIgnore.contains(Game.piles[i + 9].peek())){
						for(int j = 5; j <= 8; j++)
							if(Game.piles[i + 9].peek().canStackOn(Game.piles[j]))
								return new Move(Game.piles[i + 9].peek(), Game.piles[j]);
						for(int k = 0; k <= 3; k++)
							if(Game.piles[i + 9].peek().canStackOn(Game.piles[k]))
								return(new Move(Game.piles[i + 9].peek(), Game.piles[k]));
					}
		return null;
	}
	@Override
	public boolean isFoundationFull(){
		for(int i = 5; i <= 8; i++)
			if(Game.piles[i].size() != 13)
				return false;
		return true;
	}
	@Override
	public boolean isMovable(Card card){
		// A card on reserve 9 is blocked while pile 10 or 11 holds cards, and one on 10 while pile
		// 11 does.
		if(card.getPileIndex() == 9 || card.getPileIndex() == 10)
			if(!Game.piles[11].isEmpty())
				return(false);
		// Cards on tableau, foundation and stock piles fall through to true.
		if(card.getPileIndex() == 9)
			if(!Game.piles[10].isEmpty())
				return false;
		return true;
	}
	@Override
	public int onTapStock(){
		if(stock().size() > 0){
			// In this variant the cards on 10 and 11 are gathered back onto pile 9, new stock
			// cards are added face up, and the two top cards of 9 are spread onto 10 and 11.
			if(Game.rules.getVariantName().equals(StringTable.decode(-7881930885783906716L))){
				int baseSize = Game.countMovable(3, stock().size());
				ArrayList<Card> cardMoves = new ArrayList<Card>();
				ArrayList<Pile> pileMoves = new ArrayList<Pile>();
				ArrayList<Card> movedCards = new ArrayList<Card>();
				ArrayList<Pile> sourcePiles = new ArrayList<Pile>();
				// gather the reserve cards back onto pile 9
				while(!Game.piles[10].isEmpty()){
					movedCards.add(Game.piles[10].peek());
					sourcePiles.add(Game.piles[10]);
					Game.moveCard(Game.piles[10].peek(), Game.piles[9], 2);
				}
				while(!Game.piles[11].isEmpty()){
					movedCards.add(Game.piles[11].peek());
					sourcePiles.add(Game.piles[11]);
					Game.moveCard(Game.piles[11].peek(), Game.piles[9], 2);
				}
				// These two loops reverse movedCards and sourcePiles in place, using cardMoves and
				// pileMoves as scratch lists, so the gathered cards are listed last-moved first.
				for(int i = 0; i < movedCards.size(); i++){
					cardMoves.add(movedCards.get(movedCards.size() - 1 - i));
					pileMoves.add(sourcePiles.get(movedCards.size() - 1 - i));
				}
				for(int i = 0; i < movedCards.size(); i++){
					movedCards.set(i, cardMoves.get(i));
					sourcePiles.set(i, pileMoves.get(i));
				}
				for(int i = 0; i < baseSize; i++){
					movedCards.add(stock().peek());
					sourcePiles.add(stock());
					Game.moveCard(stock().peek(), Game.piles[9], 2);
					Game.piles[9].peek().turnUp();
				}
				// From here baseSize holds the size of pile 9, not the number of cards dealt.
				baseSize = Game.piles[9].size();
				// spread the top cards of pile 9 over piles 10 and 11
				if(baseSize > 1){
					Game.moveCard(Game.piles[9].getCardFromTop(1), Game.piles[10], 2);
					// A card already in movedCards is not added again, so each card appears only
					// once in the history batch.
					if(!movedCards.contains(Game.piles[10].peek())){
						movedCards.add(Game.piles[10].peek());
						sourcePiles.add(Game.piles[9]);
					}
				}
				if(baseSize > 0){
					Game.moveCard(Game.piles[9].peek(), Game.piles[11], 2);
					if(!movedCards.contains(Game.piles[11].peek())){
						movedCards.add(Game.piles[11].peek());
						sourcePiles.add(Game.piles[9]);
					}
				}
				if(!Game.piles[10].isEmpty())
					Game.piles[10].peek().turnUp();
				if(!Game.piles[11].isEmpty())
					Game.piles[11].peek().turnUp();
				cardMoves.clear();
				pileMoves.clear();
				// The whole batch is reversed once more before it is stored, so history receives
				// the moves in reverse order.
				for(int i = 0; i < movedCards.size(); i++){
					cardMoves.add(movedCards.get(movedCards.size() - 1 - i));
					pileMoves.add(sourcePiles.get(movedCards.size() - 1 - i));
				}
				Game.history.addMoves(cardMoves, pileMoves);
			}
			else{
				Game.placeCard(stock().peek(), Game.piles[11]);
				Game.piles[11].peek().turnUp();
			}
			// The return value is 1 after a deal, 0 when stock and reserves are all empty, and 2
			// after the reserves are put back into the stock.
			return 1;
		}
		if(Game.piles[9].size() == 0 && Game.piles[10].size() == 0 && Game.piles[11].size() == 0)
			return 0;
		// The reserve cards are collected bottom to top across 9, 10 and 11, then reversed so that
		// the top card of pile 11 is first in the stack passed to moveStack.
		ArrayList<Card> cardsToMove = new ArrayList<Card>();
		for(int i = 0; i < Game.piles[9].size(); i++)
			cardsToMove.add(Game.piles[9].getCard(i));
		for(int i = 0; i < Game.piles[10].size(); i++)
			cardsToMove.add(Game.piles[10].getCard(i));
		for(int i = 0; i < Game.piles[11].size(); i++)
			cardsToMove.add(Game.piles[11].getCard(i));
		ArrayList<Card> reversedCards = new ArrayList<Card>();
		for(int i = 0; i < cardsToMove.size(); i++)
			reversedCards.add(cardsToMove.get(cardsToMove.size() - 1 - i));
		Game.moveStack(reversedCards, stock(), 3);
		return(2);
	}
	@Override
	public Move findAutoMove(){
		Card card;
		// Each foundation in turn checks the tableau tops, including pile 4, first, and then the
		// tops of the reserves and the stock.
		for(int i = 5; i <= 8; i++){
			Pile p = Game.piles[i];
			for(int j = 0; j <= 4; j++){
				if(Game.piles[j].size() > 0){
					card = Game.piles[j].peek();
					if(card.canStackOn(p))
						return(new Move(card, p));
				}
			}
			for(int j = 9; j <= 12; j++){
				Pile p2 = Game.piles[j];
				if(p2.size() > 0 && p2.peek().canStackOn(p)){
					// Only the top card of piles 9-12 is eligible. It is turned face up here,
					// before the auto-finish makes the move.
					p2.peek().turnUp();
					return(new Move(p2.peek(), p));
				}
			}
		}
		return(null);
	}
	@Override
	public boolean canAutoFinish(){
		// Example: with baseRank 5 every tableau pile must start with a 4; with baseRank 1 the
		// required rank wraps around to 13.
		int tableauBaseRank = 13;
		// Auto-finish also requires the reserves, the stock and pile 4 to be empty.
		for(int i = 9; i < 13; i++)
			if(!Game.piles[i].isEmpty())
				return false;
		// tableau bases must be one rank below the foundation base rank
		if(baseRank != 1)
			tableauBaseRank = baseRank - 1;
		for(int i = 0; i < 4; i++)
			if(Game.piles[i].isEmpty() || Game.piles[i].getCard(0).getRank() != tableauBaseRank)
				return false;
		if(!Game.piles[4].isEmpty())
			return false;
		return(true);
	}
	@Override
	public boolean canDrop(Pile p, Card card){
		// Pile 4 only ever gives out cards, through autoPlay, and never takes a drop.
		if(p.getIndex() == 4)
			return false;
		if(p.getIndex() < 4)
			return canBuild(p, card, SolitaireGame.ColorRule.ALTERNATING_COLOR, SolitaireGame.SortOrder.DESCENDING, true);
		// Foundation drops are allowed only while the supermove option is on. Reserves and the
		// stock never accept a drop.
		if(p.getIndex() < 9 && Game.options.allowsSupermoves()){
			if(p.isEmpty())
				return(card.getRank() == baseRank);
			return canBuild(p, card, SolitaireGame.ColorRule.SAME_FAMILY, SolitaireGame.SortOrder.ASCENDING, true);
		}
		return false;
	}
	@Override
	public void startGame(){
		// Reads baseRank back from the bottom card of foundation 5, so it relies on that pile
		// holding at least one card.
		baseRank = Game.piles[5].getCard(0).getRank();
		updateFoundationImages();
	}
	@Override
	public int scoreMove(ArrayList<Card> cardsToMove, int[] beginPiles, int[] endPiles, boolean isUndo){
		int beginPile = beginPiles[0];
		int endPile = endPiles[0];
		// A move from a reserve to any pile up to 8 scores 45, checked over every pair before the
		// other rules. Example: begin {10}, end {7} scores 45, not 60.
		for(int i = 0; i < beginPiles.length; i++)
			if(beginPiles[i] >= 9 && beginPiles[i] <= 11 && endPiles[i] <= 8)
				return 45;
		if((beginPile < 5 || beginPile == 12) && endPile >= 5 && endPile <= 8)
			return 60;
		if(endPile < 5 && beginPile >= 5 && beginPile <= 8){
			return -75;
		}
		if(beginPile == endPile)
			return 25;
		if(beginPile >= 9 && beginPile < 12 && endPile == 12)
			return -200;
		return(0);
	}
	@Override
	public void dealCards(){
		Game.rules.resetDeal();
		// The foundation card is dealt and baseRank set before the images are updated, because the
		// images depend on baseRank.
		Game.moveCard(stock().peek(), Game.piles[5], 2);
		Game.piles[5].peek().turnUp();
		baseRank = Game.piles[5].peek().getRank();
		updateFoundationImages();

		// This variant starts one face-up card on each reserve; the others get a single card on
		// pile 11, as long as the stock is not empty.
		if(Game.rules.getVariantName().equals(StringTable.decode(-7881930894373841308L))){
			for(int i = 0; i < 3; i++){
				Game.moveCard(stock().peek(), Game.piles[i + 9], 2);
				Game.piles[i + 9].getCard(0).turnUp();
			}
		}
		else{
			if(!stock().isEmpty()){
				Game.moveCard(stock().peek(), Game.piles[11], 2);
				Game.piles[11].getCard(0).turnUp();
			}
		}
		for(int i = 0; i < 4; i++){
			Game.moveCard(stock().peek(), Game.piles[i], 2);
			Game.piles[i].getCard(0).turnUp();
		}
		// Game.rules.getDealCount() sets how many cards go to pile 4.
		for(int i = 0; i < Game.rules.getDealCount(); i++)
			Game.moveCard(stock().peek(), Game.piles[4], 2);
		Game.piles[4].flip();
	}
	@Override
	public Pile findTargetPile(Card card){
		// The top card tries the foundations first, then occupied tableau piles, then empty ones.
		if(card.isTopCard())
			if(card.getPileIndex() < 5 || card.getPileIndex() > 8)
				for(int i = 5; i < 9; i++)
					if(card.getPileIndex() != i && card.canStackOn(Game.piles[i]))
						return Game.piles[i];
		for(int i = 0; i < 4; i++)
			if(!Game.piles[i].isEmpty())
				if(card.getPileIndex() != i)
					if(card.getPileIndex() >= 4 || !matchesPile(card, Game.piles[i], SolitaireGame.CompareMode.SAME_VALUE_AND_COLOR))
						if(card.canStackOn(Game.piles[i]))
							return Game.piles[i];
		// Empty tableau piles come last. Pile 4 is never returned as a target.
		for(int i = 0; i < 4; i++)
			if(card.getPileIndex() != i && Game.piles[i].isEmpty() && card.canStackOn(Game.piles[i]))
				return(Game.piles[i]);
		return null;
	}
	@Override
	public Move findHintMove(){
		return(null);
	}
}
