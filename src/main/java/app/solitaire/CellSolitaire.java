/*
 * Runs a one-deck solitaire over fifteen piles: tableau 0–6, foundations 7–10, three cells 11–13
 * that take cards dealt from the stock, and a waste pile 14. Stock cards reach the cells either
 * one at a time onto pile 13 or as a batch fanned across piles 11–13, and the choice rests on
 * comparing the deck name at selectedIndex with a decoded string table entry. moveStack and
 * moveFreeCards do that fanning and push the moves to Game.history for undo, and moveFreeCards
 * also returns the cell cards to an empty stock. canPickUp and findHint let only the
 * highest-numbered non-empty cell give up its card, while canDrop and findTargetPile decide where
 * cards may land.
 */
package app.solitaire;

import android.content.Context;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import app.solitaire.core.Game;
import app.solitaire.model.Card;
import app.solitaire.model.Move;
import app.solitaire.model.Pile;
import app.solitaire.ui.Drawables;
import app.solitaire.util.StringTable;

public class CellSolitaire extends SolitaireGame
{
	/**
	 * Index of the deck name that autoPlay, moveFreeCards, canAutoFinish and dealCards compare
	 * with decoded strings to pick the variant; dealCards also selects the deck at this index.
	 */
	protected int selectedIndex;

	public CellSolitaire( )
	{
		// Every method below uses these pile indices directly, so changing the layout of indices
		// means changing each of them.
		setDecks( 1 );
		setPileCount( 15 );
		setTableauPiles( 0, 1, 2, 3, 4, 5, 6 );
		setFoundationPiles( 7, 8, 9, 10 );
		setCellPiles( 11, 12, 13 );
		setWastePiles( 14 );

		selectedIndex=1;

		setColorRule( ColorRule.ALTERNATING_COLOR );
		setImages( Drawables.cellSolitaireImage, Drawables.cellSolitaireAltImage );
		setDeck( Game.deck.build( ) );
	}

	/**
	 * Deals from deal into the three cells. In single-card mode the top card goes onto buff2 only
	 * if buff2 is empty, and nothing moves otherwise. In batch mode a batch is dealt only when all
	 * three cells are empty: it lands on buff0, then the top two cards are fanned off, so buff2
	 * holds the topmost, buff1 the next and buff0 the rest. The second block refans whenever buff1
	 * or buff2 has emptied and buff0 still holds two or more cards.
	 */
	public static void moveStack( Pile deal, Pile buff0, Pile buff1, Pile buff2, boolean singleCard )
	{
		int i;

		if(singleCard && buff2.isEmpty( ) && !deal.isEmpty( ))
		{
			// Recorded before the move because deal.top() names a different card once this one has
			// left.
			Game.history.record( deal.top( ), deal );
			Game.moveCard( deal.top( ), buff2, 2 );
		} else
		{
			if(!singleCard && buff0.isEmpty( ) && buff1.isEmpty( ) && buff2.isEmpty( ) && !deal.isEmpty( ))
			{
				// The batch size comes from Game.capacity with 3 and the stock size, and each card
				// is listed with deal as its source.
				int capacity=Game.capacity( 3, deal.size( ) );
				ArrayList<Card> deltaCards=new ArrayList<Card>( );
				ArrayList<Pile> deltaFroms=new ArrayList<Pile>( );

				for(i=0; i<capacity; i++)
				{
					deltaCards.add( deal.top( ) );
					deltaFroms.add( deal );

					Game.moveCard( deal.top( ), buff0, 2 );
					buff0.top( ).reveal( );
				}

				// With fanCount 2 the second card from the top goes to buff1 first, then the top
				// card to buff2, so their stacking order is kept.
				int fanCount=Game.capacity( 3, buff0.size( ) );

				if(fanCount>1)
				{
					Game.moveCard( buff0.cardFromTop( 1 ), buff1, 2 );

					// A card already in deltaCards keeps its first recorded source, so undo sends
					// it back to deal rather than to buff0.
					if(!deltaCards.contains( buff1.top( ) ))
					{
						deltaCards.add( buff1.top( ) );
						deltaFroms.add( buff0 );
					}
				}

				if(fanCount>0)
				{
					Game.moveCard( buff0.top( ), buff2, 2 );

					if(!deltaCards.contains( buff2.top( ) ))
					{
						deltaCards.add( buff2.top( ) );
						deltaFroms.add( buff0 );
					}
				}

				// The lists are reversed so that the last move is undone first.
				ArrayList<Card> deltaCardsRev=new ArrayList<Card>( );
				ArrayList<Pile> deltaFromsRev=new ArrayList<Pile>( );

				for(i=0; i<deltaCards.size( ); i++)
				{
					deltaCardsRev.add( deltaCards.get( deltaCards.size( )-1-i ) );
					deltaFromsRev.add( deltaFroms.get( deltaCards.size( )-1-i ) );
				}

				if(!buff1.isEmpty( )) buff1.top( ).reveal( );
				if(!buff2.isEmpty( )) buff2.top( ).reveal( );

				Game.history.pushMoves( deltaCardsRev, deltaFromsRev );
			}
		}

		// Refans after a cell has been played out: buff1 is stacked back onto buff0, then the top
		// two cards of buff0 are spread to buff1 and buff2 again.
		if(!singleCard && (buff1.isEmpty( ) || buff2.isEmpty( )) && buff0.size( )>1)
		{
			ArrayList<Card> deltaCards=new ArrayList<Card>( );
			ArrayList<Pile> deltaFroms=new ArrayList<Pile>( );

			while(!buff1.isEmpty( ))
			{
				deltaCards.add( buff1.top( ) );
				// Cards gathered from buff1 are listed with buff1 as their source, and the
				// contains checks below keep that source when they are spread again.
				deltaFroms.add( buff1 );
				Game.moveCard( buff1.top( ), buff0, 2 );
			}

			if(buff0.size( )>1)
			{
				Game.moveCard( buff0.cardFromTop( 1 ), buff1, 2 );

				if(!deltaCards.contains( buff1.top( ) ))
				{
					deltaCards.add( buff1.top( ) );
					deltaFroms.add( buff0 );
				}
			}

			if(!buff0.isEmpty( ))
			{
				Game.moveCard( buff0.top( ), buff2, 2 );

				if(!deltaCards.contains( buff2.top( ) ))
				{
					deltaCards.add( buff2.top( ) );
					deltaFroms.add( buff0 );
				}
			}

			ArrayList<Card> deltaCardsRev=new ArrayList<Card>( );
			ArrayList<Pile> deltaFromsRev=new ArrayList<Pile>( );

			for(i=0; i<deltaCards.size( ); i++)
			{
				deltaCardsRev.add( deltaCards.get( deltaCards.size( )-1-i ) );
				deltaFromsRev.add( deltaFroms.get( deltaCards.size( )-1-i ) );
			}

			if(!buff1.isEmpty( )) buff1.top( ).reveal( );
			if(!buff2.isEmpty( )) buff2.top( ).reveal( );

			Game.history.pushMoves( deltaCardsRev, deltaFromsRev );
		}
	}

	@Override
	public void layoutPiles( RelativeLayout layout, boolean landscape, Context context )
	{
		layoutBase( layout, landscape, 8.0, 10 );

		// FOUNDATION, CELL AND WASTE PILES

		int xCenter=layout.getWidth( )/2;
		// Column i sits at x+i*(WIDTH+1), which centres seven columns with one pixel between them;
		// with a width of 1000 and WIDTH 100, x is 147 and column 3 spans 450 to 550.
		int x=xCenter-Card.WIDTH/2-Card.WIDTH*3-3;

		for(int i=0; i<4; i++)
		{
			Game.piles[i+7].setX( i+x+Card.WIDTH*i );
			// The top row sits a quarter card width down in landscape and half a width otherwise,
			// plus one pixel.
			Game.piles[i+7].view.setY( (landscape? Card.WIDTH/4: Card.WIDTH/2)+1 );
		}

		// Moves x to column 4, so 147+404=551 in the example above.
		x+=4+4*Card.WIDTH;

		for(int i=0; i<3; i++)
		{
			// The cells overlap by half a card width, at 551, 601 and 651 in the example.
			Game.piles[i+11].setX( x+i*(Card.WIDTH/2) );
			Game.piles[i+11].view.setY( (landscape? Card.WIDTH/4: Card.WIDTH/2)+1 );
		}

		// The waste pile sits one pixel past the right edge of the last cell.
		Game.piles[14].setX( Game.piles[13].getX( )+Card.WIDTH+1 );
		Game.piles[14].setY( Game.piles[13].getY( ) );

		// TABLEAU PILES

		xCenter=layout.getWidth( )/2;
		x=xCenter-Card.WIDTH/2-Card.WIDTH*3-3;

		for(int i=0; i<7; i++)
		{
			Game.piles[i].setX( i+x+Card.WIDTH*i );
			// The tableau row starts 0.7 card heights below the top row, plus the same
			// orientation-dependent gap.
			Game.piles[i].setY( Game.piles[7].getY( )+(int)(Card.HEIGHT*0.7)+(landscape? Card.WIDTH/4: Card.WIDTH/2) );
		}

		for(Pile p: Game.piles)
			if(p.index( )>6&&p.index( )<=10) p.setBackground( Pile.FOUNDATION_BG );
			else if(p.index( )>10&&p.index( )<=13) p.setBackground( Pile.CELL_BG );
			else if(p.index( )==14) p.setBackground( Pile.WASTE_BG );
	}

	@Override
	public void autoPlay( )
	{
		// Skipped while the animator runs, so no cards are dealt while one is still moving.
		if(Game.animator.isRunning( )) return;

		// A name match selects single-card dealing onto pile 13, and no match fans a batch across
		// piles 11–13.
		boolean variantSelected=Game.deck.getName( selectedIndex ).equals( StringTable.decode( -7881930967388285340L ) );

		CellSolitaire.moveStack( getStock( ), Game.piles[11], Game.piles[12], Game.piles[13], variantSelected );
	}

	@Override
	public Move findHint( ArrayList<Card> excluded )
	{
		int i, k;

		// Hints are tried in this order: a tableau card onto another tableau pile, a tableau top
		// card onto a foundation, then a cell card onto any pile from foundation 10 down to
		// tableau 0. The first fit is returned, and null means there is no hint.
		for(i=0; i<=6; i++)
		{
			if(!Game.piles[i].isEmpty( ))
			{
				Card movableCard=Game.piles[i].bottom( );

				// Skips excluded cards, aces, and kings that are locked. The if guards only the
				// loop below; the foundation check always runs.
				if(!excluded.contains( movableCard )&&(!movableCard.isLocked( )||movableCard.rank( )!=13)&&movableCard.rank( )!=1)

					for(k=0; k<=6; k++)
					{
						// k!=i keeps a pile from being suggested as a target for its own card.
						if(k!=i&&movableCard.fitsOn( Game.piles[k] )) return new Move( movableCard, Game.piles[k] );
					}

				Card topCard=Game.piles[i].top( );

				if(!excluded.contains( topCard ))

					for(k=7; k<=10; k++)
					{
						if(topCard.fitsOn( Game.piles[k] )) return new Move( topCard, Game.piles[k] );
					}
			}
		}

		for(i=0; i<3; i++)
			if((i>=2||Game.piles[13].isEmpty( ))&&(i!=0||Game.piles[12].isEmpty( )))
				if(Game.piles[i+11].size( )>0&&!excluded.contains( Game.piles[i+11].top( ) ))

					for(k=10; k>=0; k--)
					{
						if(Game.piles[i+11].top( ).fitsOn( Game.piles[k] ))
							return new Move( Game.piles[i+11].top( ), Game.piles[k] );
					}

		return null;
	}

	@Override
	public boolean isGameWon( )
	{
		// The game counts as won when every foundation holds 13 cards.
		for(int i=7; i<=10; i++)
		{
			if(Game.piles[i].size( )!=13) return false;
		}

		return true;
	}

	@Override
	public boolean canPickUp( Card card )
	{
		// A card on pile 11 or 12 needs pile 13 empty, and one on pile 11 also needs pile 12 empty.
		return (card.getPileIndex( )!=11&&card.getPileIndex( )!=12||Game.piles[13].isEmpty( ))&&(card.getPileIndex( )!=11||Game.piles[12].isEmpty( ));
	}

	@Override
	public int moveFreeCards( )
	{
		// A name match selects the batch deal, and no match places one stock card on pile 13.
		boolean variantSelected=Game.deck.getName( selectedIndex ).equals( StringTable.decode( -7881930950208416156L ) );

		// The result is 1 after dealing from the stock, 2 after returning the cells to an empty
		// stock, and 0 when the stock and all cells are empty.
		if(getStock( ).size( )>0)
		{
			if(variantSelected)
			{
				// The batch size is taken from the stock before the cells are gathered.
				int capacity=Game.capacity( 3, getStock( ).size( ) );
				ArrayList<Card> deltaCards=new ArrayList<Card>( );
				ArrayList<Pile> deltaFroms=new ArrayList<Pile>( );

				ArrayList<Card> movedCards=new ArrayList<Card>( );
				ArrayList<Pile> movedFroms=new ArrayList<Pile>( );

				// Cells 12 and 13 are collapsed onto 11 first, so the new batch lands on top of
				// all earlier cell cards.
				while(!Game.piles[12].isEmpty( ))
				{
					movedCards.add( Game.piles[12].top( ) );
					movedFroms.add( Game.piles[12] );
					Game.moveCard( Game.piles[12].top( ), Game.piles[11], 2 );
				}

				while(!Game.piles[13].isEmpty( ))
				{
					movedCards.add( Game.piles[13].top( ) );
					movedFroms.add( Game.piles[13] );
					Game.moveCard( Game.piles[13].top( ), Game.piles[11], 2 );
				}

				// These two loops reverse movedCards in place.
				for(int i=0; i<movedCards.size( ); i++)
				{
					deltaCards.add( movedCards.get( movedCards.size( )-1-i ) );
					deltaFroms.add( movedFroms.get( movedCards.size( )-1-i ) );
				}

				for(int i=0; i<movedCards.size( ); i++)
				{
					movedCards.set( i, deltaCards.get( i ) );
					movedFroms.set( i, deltaFroms.get( i ) );
				}

				// Each stock card is revealed as it lands on pile 11 and is listed with the stock
				// as its source.
				for(int i=0; i<capacity; i++)
				{
					movedCards.add( getStock( ).top( ) );
					movedFroms.add( getStock( ) );
					Game.moveCard( getStock( ).top( ), Game.piles[11], 2 );
					Game.piles[11].top( ).reveal( );
				}

				// The fan is computed from pile 11's full size, which now includes the gathered
				// cards, and spreads its top two onto 12 and 13 as moveStack does.
				int fanCount=Game.capacity( 3, Game.piles[11].size( ) );

				if(fanCount>1)
				{
					Game.moveCard( Game.piles[11].cardFromTop( 1 ), Game.piles[12], 2 );

					// Gathered cards that are already listed keep their original cell as their
					// source.
					if(!movedCards.contains( Game.piles[12].top( ) ))
					{
						movedCards.add( Game.piles[12].top( ) );
						movedFroms.add( Game.piles[11] );
					}
				}

				if(fanCount>0)
				{
					Game.moveCard( Game.piles[11].top( ), Game.piles[13], 2 );

					if(!movedCards.contains( Game.piles[13].top( ) ))
					{
						movedCards.add( Game.piles[13].top( ) );
						movedFroms.add( Game.piles[11] );
					}
				}

				if(!Game.piles[12].isEmpty( )) Game.piles[12].top( ).reveal( );
				if(!Game.piles[13].isEmpty( )) Game.piles[13].top( ).reveal( );

				deltaCards.clear( );
				deltaFroms.clear( );

				for(int i=0; i<movedCards.size( ); i++)
				{
					deltaCards.add( movedCards.get( movedCards.size( )-1-i ) );
					deltaFroms.add( movedFroms.get( movedCards.size( )-1-i ) );
				}

				Game.history.pushMovesReversed( deltaCards, deltaFroms );

			} else Game.placeCard( getStock( ).top( ), Game.piles[13] );

			return(1);

		} else
		{
			if(Game.piles[11].size( )==0&&Game.piles[12].size( )==0&&Game.piles[13].size( )==0)
			{
				return(0);

			} else
			{
				// Cells 11, 12 and 13 are read bottom to top, then reversed. With 11=[a,b],
				// 12=[c], 13=[d], the stock gets [d,c,b,a].
				ArrayList<Card> cellCards=new ArrayList<Card>( );

				for(int i=0; i<Game.piles[11].size( ); i++)
				{
					cellCards.add( Game.piles[11].get( i ) );
				}

				for(int i=0; i<Game.piles[12].size( ); i++)
				{
					cellCards.add( Game.piles[12].get( i ) );
				}

				for(int i=0; i<Game.piles[13].size( ); i++)
				{
					cellCards.add( Game.piles[13].get( i ) );
				}

				ArrayList<Card> reversedCards=new ArrayList<Card>( );

				for(int i=0; i<cellCards.size( ); i++)
				{
					reversedCards.add( cellCards.get( cellCards.size( )-1-i ) );
				}

				Game.moveToPile( reversedCards, getStock( ), 3 );
				return(2);
			}
		}
	}

	@Override
	public Move findFoundationMove( )
	{
		// Foundations are tried from 7 to 10. For each one, any tableau top card is checked first,
		// then every card at any depth of piles 11 to 14, scanned from index 0 upward.
		for(int f=7; f<=10; f++)
		{
			Pile foundation=Game.piles[f];

			for(int i=0; i<=6; i++)
				if(Game.piles[i].size( )>0&&Game.piles[i].top( ).fitsOn( foundation ))
					return new Move( Game.piles[i].top( ), foundation );

			for(int i=11; i<15; i++)
			{
				Pile from=Game.piles[i];

				for(int j=0; j<from.size( ); j++)
				{
					if(from.get( j ).fitsOn( foundation ))
					{
						// Finding the move also turns the card face up, whether or not the caller
						// then plays it.
						from.get( j ).reveal( );

						return new Move( from.get( j ), foundation );
					}
				}
			}
		}

		return null;
	}

	@Override
	public boolean canAutoFinish( )
	{
		// The auto-finish waits while any tableau pile's first-dealt card (index 0) is face down.
		for(int i=0; i<7; i++)
			if(Game.piles[i].size( )>0&&!Game.piles[i].get( 0 ).isFaceUp( )) return false;

		// If the deck name does not match and no moves remain, auto-finish may start at once.
		if(!Game.deck.getName( selectedIndex ).equals( StringTable.decode( -7881930975978219932L ) )&&!hasMoves( ))
			return true;

		// Otherwise it starts only when the stock and cells 11 and 12 are empty and pile 13 holds
		// at most one card.
		return getStock( ).size( )<=0&&Game.piles[11].size( )<=0&&Game.piles[12].size( )<=0&&Game.piles[13].size( )<=1;
	}

	@Override
	public boolean canDrop( Pile pile, Card card )
	{
		if(pile.index( )<7)
		{
			// An empty tableau pile takes only a king (rank 13), and any other tableau pile takes
			// alternating colours in descending order.
			if(pile.isEmpty( )) return card.rank( )==13;

			return canStack( pile, card, ColorRule.ALTERNATING_COLOR, SortOrder.DESCENDING );

		} else if(pile.index( )<11&&Game.settings.isAllowed( ))
		{
			// Foundations accept drops only while Game.settings.isAllowed() is true; an empty one
			// takes an ace, and the others take the same family in ascending order.
			if(pile.isEmpty( )) return card.rank( )==1;

			return canStack( pile, card, ColorRule.SAME_FAMILY, SortOrder.ASCENDING );
		}

		// Cells and the waste pile never accept a drop, and neither do foundations while the
		// setting is off.
		return false;
	}

	@Override
	public void dealCards( )
	{
		Game.deck.select( selectedIndex );

		// On a name match a single face-up card goes to pile 13; otherwise one face-up card goes
		// to each of piles 11, 12 and 13.
		if(Game.deck.getName( selectedIndex ).equals( StringTable.decode( -7881930958798350748L ) ))
		{
			Game.moveCard( getStock( ).top( ), Game.piles[13], 2 );
			Game.piles[13].get( 0 ).reveal( );

		} else for(int i=0; i<3; i++)
		{
			Game.moveCard( getStock( ).top( ), Game.piles[i+11], 2 );
			Game.piles[i+11].get( 0 ).reveal( );
		}

		// Tableau pile i gets i+1 cards, 28 in all, and only its top card at index i is turned
		// face up; the remaining cards stay in the stock.
		for(int i=0; i<=6; i++)
		{
			for(int j=0; j<i+1; j++)
				Game.moveCard( getStock( ).top( ), Game.piles[i], 2 );

			Game.piles[i].get( i ).reveal( );
		}
	}

	@Override
	public Pile findTargetPile( Card card )
	{
		// Foundations are tried first, and only when the card reports that it may go there.
		if(card.canGoToFoundation( ))
		{
			for(int i=7; i<11; i++)
				if(card.fitsOn( Game.piles[i] )) return Game.piles[i];
		}

		for(int i=0; i<7; i++)
		{
			// A card is not sent to a tableau pile where matchesRule holds with
			// SAME_VALUE_AND_COLOR, unless it comes from pile 7 or higher. A locked king is kept
			// out of the tableau unless it comes from outside the tableau.
			if((card.getPileIndex( )>=7||!matchesRule( card, Game.piles[i], ValueRule.SAME_VALUE_AND_COLOR ))&&(card.rank( )!=13||!card.isLocked( )||card.getPileIndex( )>6)&&card.fitsOn( Game.piles[i] ))

				return Game.piles[i];
		}

		// This second pass drops the two extra conditions, so a fitting empty tableau pile can
		// still be returned.
		for(int i=0; i<7; i++)
			if(Game.piles[i].isEmpty( )&&card.fitsOn( Game.piles[i] )) return Game.piles[i];

		return null;
	}
}
