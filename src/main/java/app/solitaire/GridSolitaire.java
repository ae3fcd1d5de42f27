/*
 * Runs a one-deck grid game on a 9-by-6 layout of piles, where the score counts neighbouring top
 * cards that run in sequence. Piles 0 to lastPileIndex() form a ring in index order, with the last
 * pile next to the first, and isNextInSequence, countMatchingPairs, findHint and canDrop all read
 * neighbours around that ring. A card may be dropped only on an empty pile whose previous
 * neighbour it continues or whose next neighbour it leads into. updateScore sets the score to 25
 * points per pair minus a penalty per counted undo, and it reruns after the deal, on autoPlay and
 * on undo.
 */
package app.solitaire;

import android.content.Context;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import app.solitaire.core.Game;
import app.solitaire.model.Card;
import app.solitaire.model.Move;
import app.solitaire.model.Pile;

public class GridSolitaire extends SolitaireGame
{
	/**
	 * The number of undos counted by countMove, each of which costs penalty() points in
	 * updateScore.
	 */
	private int moveCount=0;

	public GridSolitaire( )
	{
		setDecks( 1 );
		setPileCount( 54 );
		setStockPiles( 0 );
		setReservePiles( 53 );
		setCellPiles( 54 );
	}

	/******************************************************************************
	 * private methods
	 *****************************************************************************/

	private boolean isNextInSequence( Card first, Card second )
	{
		// A 12 is followed by an ace of any suit, and any other card by the same suit one rank
		// higher, so a king (13) never leads a pair.
		if(first.rank( )==12) return second.rank( )==1;
		return first.suit( )==second.suit( )&&first.rank( )+1==second.rank( );
	}

	private int countMatchingPairs( )
	{
		ArrayList<Card> topCards=new ArrayList<Card>( );
		int pairs=0;

		for(int i=0; i<=lastPileIndex( ); i++)
		{
			if(!Game.piles[i].isEmpty( )) topCards.add( Game.piles[i].top( ) );
		}

		// The last top card is compared with the first, so the count wraps around the ring; with
		// top cards a, b and c the pairs checked are ab, bc and ca.
		for(int i=0; i<topCards.size( ); i++)
		{
			if(isNextInSequence( topCards.get( i ), topCards.get( (i+1)%topCards.size( ) ) )) pairs++;
		}

		return pairs;
	}

	private ArrayList<Pile> getEmptyPiles( )
	{
		ArrayList<Pile> emptyPiles=new ArrayList<Pile>( );

		for(int i=0; i<=lastPileIndex( ); i++)
			if(Game.piles[i].isEmpty( )) emptyPiles.add( Game.piles[i] );

		return emptyPiles;
	}

	private void updateScore( )
	{
		// The score reaches the target by adding the difference; with 10 pairs, 2 undos and a
		// penalty of 5 the target is 250-10=240, whatever the score was before.
		long targetScore=countMatchingPairs( )*25-moveCount*penalty( );
		Game.score.add( targetScore-Game.score.value( ) );
	}

	/******************************************************************************
	 * overridden methods
	 *****************************************************************************/

	@Override
	public void layoutPiles( RelativeLayout layout, boolean landscape, Context context )
	{
		layoutRows( layout, 10, 7 );

		// One gap size is derived from the width and height fits, and the 9-column, 6-row block is
		// centred using 10 horizontal and 7 vertical gaps.
		int space=Game.capacity( fitWidth( layout, 9, 10 ), fitHeight( layout, 6, 7 ) );

		int xo=(layout.getWidth( )-Card.WIDTH*9-space*10)/2;
		int yo=(layout.getHeight( )-Card.HEIGHT*6-space*7)/2;

		for(int y=0; y<6; y++)
			for(int x=0; x<9; x++){

				// Piles are filled row by row, so pile 9*y+x is row y, column x.
				int index=9*y+x;
				Game.piles[index].setX( xo+space+x*space+Card.WIDTH*x );
				Game.piles[index].setY( yo+space+y*space+Card.HEIGHT*y );

			}
	}

	@Override
	public void autoPlay( )
	{
		updateScore( );
	}

	@Override
	public Move findHint( ArrayList<Card> excluded )
	{
		ArrayList<Pile> emptyPiles=getEmptyPiles( );
		int nbPiles=lastPileIndex( )+1;

		for(int i=0; i<=lastPileIndex( ); i++)
		{
			if(!Game.piles[i].isEmpty( ))
			{
				Card card=Game.piles[i].top( );

				// (i+last)%n is i-1 wrapped around, so the previous pile of pile 0 is the last
				// one.
				Pile pileBef=Game.piles[(i+this.lastPileIndex( ))%nbPiles];
				Pile pileAft=Game.piles[(i+1)%nbPiles];

				if(excluded.contains( card )) continue;

				if(!pileAft.isEmpty( ))
				{
					// A card that already continues from its neighbour, or leads into one, is left
					// where it is.
					if(this.isNextInSequence( card, pileAft.top( ) )) continue;
				}

				if(!pileBef.isEmpty( ))
				{
					if(this.isNextInSequence( pileBef.top( ), card )) continue;
				}

				// Otherwise the first empty pile the card fits on is suggested.
				for(Pile pile : emptyPiles)
					if(card.fitsOn( pile )) return new Move( card, pile );
			}
		}

		return null;
	}

	@Override
	public boolean isGameWon( )
	{
		// Won when 48 sequence pairs are counted around the ring.
		return countMatchingPairs( )==48;
	}

	@Override
	public int moveFreeCards( )
	{
		return 0;
	}

	@Override
	public int countMove( ArrayList<Card> cards, int[] from, int[] to, boolean isUndo )
	{
		// Only undos add to the penalty count.
		if(isUndo) moveCount++;
		return(0);
	}

	@Override
	public boolean canPickUp( Card card )
	{
		return true;
	}

	@Override
	protected boolean movable( Card card )
	{
		return true;
	}

	@Override
	public void onUndo( )
	{
		updateScore( );
	}

	@Override
	public boolean canDrop( Pile pile, Card card )
	{
		if(pile.isEmpty( )&&pile.index( )<=lastPileIndex( ))
		{
			// The same wrap-around neighbour lookup as in findHint.
			Pile pileBef=Game.piles[(pile.index( )+this.lastPileIndex( ))%(this.lastPileIndex( )+1)];
			Pile pileAft=Game.piles[(pile.index( )+1)%(this.lastPileIndex( )+1)];

			if(!pileBef.isEmpty( ))
			{
				if(this.isNextInSequence( pileBef.top( ), card )) return true;
			}

			if(!pileAft.isEmpty( ))
			{
				// If the previous neighbour does not match, the next neighbour decides, and a card
				// can never be placed before an ace there.
				return pileAft.top( ).rank( )!=1&&this.isNextInSequence( card, pileAft.top( ) );
			}
		}

		return false;
	}

	@Override
	public void dealCards( )
	{
		prepareDeal( );

		int column=1;
		int row=0;

		// Deals from pile 0 until one card is left there; column starts at 1 so that pile 0 itself
		// gets no card.
		while(Game.piles[0].size( )>1)
		{
			Card card=Game.piles[0].top( );

			// A king is sent to the end of the stock and its grid slot is left empty, because column
			// still advances.
			if(card.rank( )==13) card.moveToEnd( );
			else Game.moveCard( card, Game.piles[9*row+column], 2 );

			column++;

			// Rows 0 and 1 wrap after column 7 and later rows after column 8, so piles 8 and 17
			// are never dealt to.
			if(column>=(row<2? 8: 9))
			{
				column=0;
				row++;
			}
		}

		updateScore( );
	}

	@Override
	Pile findTargetPile( Card card )
	{
		// Returns the first empty pile in index order that the card fits on, or null if there is
		// none.
		for(Pile pile : getEmptyPiles( ))
		{
			if(card.fitsOn( pile )) return pile;
		}
		return null;
	}
}
