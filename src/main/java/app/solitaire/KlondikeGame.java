package app.solitaire;

import android.content.Context;
import android.widget.RelativeLayout;

import app.solitaire.engine.Engine;
import app.solitaire.model.Card;
import app.solitaire.model.Move;
import app.solitaire.model.Pile;
import app.solitaire.ui.Drawables;
import app.solitaire.util.StringTable;

import java.util.ArrayList;

/** A Klondike-style game with tableau piles, four foundation piles, 
 *  three waste piles and a stock pile. */
public class KlondikeGame extends SolitaireGame
{

    // index of this game type, used to look up its variant in the settings
    protected int gameTypeIndex = 1;

    /** constructor  */ 
    public KlondikeGame()
    {
        setDrawCount(1);
        setUndoLimit(15);

        // pile indices: tableau 0-5, foundations 7-10, waste 11-13, stock 14
        setTableauPiles(0, 1, 2, 
            3, 4, 5);
        // Index 6 belongs to no pile group; layoutTableau moves any cards on it into the stock.
        setFoundationPiles(7, 8, 
            9, 10);
        setWastePiles(11, 12, 13);
        setStockPiles(14);

        setColorRule(ColorRule.ALTERNATING_COLOR);

        // card back images
        setCardBacks(Drawables.CARD_BACK, Drawables.CARD_BACK_ALT);

        // start with the default variant from the settings
        setVariant(Engine.settings.defaultVariant());
    }

    /** Draws from the given pile onto the three waste piles and records 
     *  the cards moved in the history. */
    public static void moveCardStack(Pile stockPile, Pile waste0Pile, 
            Pile waste1Pile, Pile waste2Pile, boolean variantSelected)
    {
        int i;

        // selected variant: move a single card onto the last waste pile
        if (variantSelected && waste2Pile.isEmpty() && !stockPile.isEmpty())
        {
            // The card is recorded on the history before it leaves the pile, so the history holds
            // the pile it came from.
            Engine.history.pushCard(stockPile.topCard(), stockPile);
            Engine.move(stockPile.topCard(), waste2Pile, 2);
        }
        
        // otherwise, with all waste piles empty, draw a group of cards 
        // and spread the top ones over the waste piles
        else if (!variantSelected && waste0Pile.isEmpty() && waste1Pile.isEmpty() 
                    && waste2Pile.isEmpty() && !stockPile.isEmpty())
        {
            int maxMove = Engine.maxMovable(3, 
                stockPile.size());

            ArrayList<Card> cards = new ArrayList<Card>();
            ArrayList<Pile> sources = new ArrayList<Pile>();

            for (i = 0;  i < maxMove;  i++)
            {
                cards.add(stockPile.topCard());
                sources.add(stockPile);

                Engine.move(stockPile.topCard(), waste0Pile, 
                    2);
                // Drawn cards are flipped as they land; the cards left showing are turned face up
                // after spreading.
                waste0Pile.topCard().flip();
            }

            maxMove = Engine.maxMovable(3, 
                waste0Pile.size());
            if (maxMove > 1)
            {
                // Moving the second card before the top one leaves the top card for the last waste
                // pile: with A, B, C on the first pile (C on top), B goes to the middle pile, C to
                // the last and A stays.
                Engine.move(waste0Pile.fromTop(1), waste1Pile, 
                    2);
                // Cards taken from the source pile are already listed, so this keeps each card in
                // the record once, under its first source.
                if (!cards.contains(waste1Pile.topCard()))
                {
                    cards.add(waste1Pile.topCard());
                    sources.add(waste0Pile);
                }
            }
            if (maxMove > 0)
            {
                Engine.move(waste0Pile.topCard(), waste2Pile, 
                    2);
                
                if (!cards.contains(waste2Pile.topCard()))
                {
                    cards.add(waste2Pile.topCard());
                    sources.add(waste0Pile);
                }
            }
            
            // The record receives the cards last-moved first.
            ArrayList<Card> reversedCards = new ArrayList<Card>();
            ArrayList<Pile> reversedSources = new ArrayList<Pile>();
            for (int k = 0;  k < cards.size();  k++)
            {
                reversedCards.add(cards.get(cards.size()-1-k));
                reversedSources.add(sources.get(cards.size()-1-k));
            }
            
            if (!waste1Pile.isEmpty())
                waste1Pile.topCard().faceUp();
            if (!waste2Pile.isEmpty())
                waste2Pile.topCard().faceUp();
            
            Engine.history.recordMove(reversedCards, reversedSources);
        }

        // when the second or third waste pile is empty, refill them 
        // from the first waste pile
        if (!variantSelected 
                && (waste1Pile.isEmpty() || waste2Pile.isEmpty()) 
                && waste0Pile.size() > 1)
        {
            // This is a separate if, not an else, so a draw that leaves the middle or last waste
            // pile empty is topped up in the same call and recorded as a second move.
            ArrayList<Card> cards = new ArrayList<Card>();
            ArrayList<Pile> sources = new ArrayList<Pile>();
            // The middle pile is emptied back first so the refill takes the two top cards of the
            // first waste pile in order.
            while (!waste1Pile.isEmpty())
            {
                cards.add(waste1Pile.topCard());
                sources.add(waste1Pile);
                Engine.move(waste1Pile.topCard(), waste0Pile, 
                    2);
            }
            if (waste0Pile.size() > 1)
            {
                Engine.move(waste0Pile.fromTop(1), waste1Pile, 
                    2);
                if (!cards.contains(waste1Pile.topCard()))
                {
                    cards.add(waste1Pile.topCard());
                    sources.add(waste0Pile);
                }
            }
            if (!waste0Pile.isEmpty())
            {
                Engine.move(waste0Pile.topCard(), waste2Pile, 
                    2);
                if (!cards.contains(waste2Pile.topCard()))
                {
                    cards.add(waste2Pile.topCard());
                    sources.add(waste0Pile);
                }
            }
            
            ArrayList<Card> reversedCards = new ArrayList<Card>();
            ArrayList<Pile> reversedSources = new ArrayList<Pile>();
            for (int k = 0;  k < cards.size();  k++)
            {
                reversedCards.add(cards.get(cards.size()-1-k));
                reversedSources.add(sources.get(cards.size()-1-k));
            }
            if (!waste1Pile.isEmpty())
                waste1Pile.topCard().faceUp();
            if (!waste2Pile.isEmpty())
                waste2Pile.topCard().faceUp();
            Engine.history.recordMove(reversedCards, reversedSources);
        }
    }  // end moveCardStack() method
    
    /** Positions the piles for this game. */
    @Override
    public void layoutTableau(RelativeLayout layout, boolean landscape, 
        Context context)
    {
        layoutPiles(layout, landscape, 7.0, 10);

        int i, x;

        // Centres six columns with 1-pixel gaps: width 600 and card width 80 give x = 300 - 240 -
        // 3 = 57.
        x = layout.getWidth() / 2 - 3 * Card.CARD_WIDTH - 3;
        for (i = 0;  i < 4;  i++)
        {
            // Foundations share the x positions of the first four tableau columns.
            Engine.piles[7 + i].setX(
                x + i * Card.CARD_WIDTH + i * 1);
            Engine.piles[7+i].view.setY(
                1 + (landscape ? Card.CARD_WIDTH / 4 : Card.CARD_WIDTH / 2));
        }
        
        for (i = 0;  i < 3;  i++)
        {
            // Waste pile 11 + i is placed 4 - i column steps to the right of foundation 7 + i, so
            // the three waste piles share the fifth column.
            Engine.piles[11+i].setX(
                Engine.piles[7+i].getX() + 
                (4 - i) * (Card.CARD_WIDTH + 1));
            Engine.piles[11+i].view.setY(
                1 + (landscape ? Card.CARD_WIDTH / 4 : Card.CARD_WIDTH / 2));
        }
        // The stock is one column to the right of the waste piles.
        Engine.piles[14].setX(Engine.piles[13].getX() + Card.CARD_WIDTH + 1);
        Engine.piles[14].setY(Engine.piles[13].getY());

        x = layout.getWidth() / 2 - 3 * Card.CARD_WIDTH - 3;
        for (i = 0;  i < 6;  i++)
        {
            Engine.piles[0+i].setX(x + i * Card.CARD_WIDTH + i * 1);
            // The tableau row starts 0.7 card heights below the foundation row plus the same top
            // margin; a card height of 100 gives 70.
            Engine.piles[0+i].setY(
                Engine.piles[7].getY() + (int)(Card.CARD_HEIGHT * 0.7) + (landscape ? Card.CARD_WIDTH / 4 : Card.CARD_WIDTH / 2));
        }
        // Pile 6 is placed twenty card widths plus 20 pixels to the right, far beyond the six
        // columns.
        Engine.piles[6].setX(x + 20 + Card.CARD_WIDTH * 20);

        // set the pile backgrounds by pile type
        for (Pile pile : Engine.piles)
        {
            // Piles 0 to 6 get no background here.
            if (pile.index() > 6 
                    && pile.index() <= 10)
                pile.setBackground(Pile.FOUNDATION_STYLE);
            else if (pile.index() > 10 
                    && pile.index() <= 13)
                pile.setBackground(Pile.WASTE_STYLE);
            else if (pile.index() == 14)
                pile.setBackground(Pile.STOCK_STYLE);
        }
    
        // move any cards left on pile 6 to the stock
        if (!Engine.piles[6].isEmpty())
        {
            do
            {
                Engine.move(Engine.piles[6].topCard(), 
                    Engine.piles[14], 2);   
            }
            while (!Engine.piles[6].isEmpty());
        }
    }   // end layoutTableau() method

    /** Draws from the stock onto the waste piles, unless the deck 
     *  is busy. */
    @Override
    public void autoMoveWaste() 
    {
        if (Engine.deck.isBusy())
            return;
            
        // The last argument is true only when the player's variant equals this table string.
        moveCardStack(getStock(), Engine.piles[11], 
                Engine.piles[12], 
                Engine.piles[13], 
                Engine.settings.variantOf(gameTypeIndex).equals(
                StringTable.get(-7881931001748023708L)));
    }

    /** Return a move that represents the next move suggested by hint. */
    @Override
    public Move findHint(ArrayList<Card> exclude)
    {
        // anything to suggest?
        for (int i = 0;  i <= 6;  i++)
        {
            Pile thisPile = Engine.piles[i];
            if (!thisPile.isEmpty())
            {
                // Aces and Kings at the base of their pile are not suggested for tableau moves,
                // while a King higher up may be.
                Card movableCard = thisPile.movableCard();
                // see if this can be moved to another pile in tableau
                // as a pile or part of a pile (kings at the base and aces excepted)
                if (!exclude.contains(movableCard)
                    && (!movableCard.isAtBase() || movableCard.rank() != 13)
                    && movableCard.rank() != 1)
                {
                    for (int j = 0;  j <= 6;  j++)
                    {
                        // skip the pile itself
                        if (j == i) continue;

                        if (movableCard.canStackOn(Engine.piles[j]))
                            return new Move(movableCard, Engine.piles[j]);
                    }
                }
        
                // see if top card of this pile can be moved to foundation
                Card topCard = thisPile.topCard();
                // The top card is still checked for the foundations when the movable card was
                // excluded or found no tableau target.
                if (!exclude.contains(topCard))
                    for (int j = 7;  j <= 10;  j++)
                        if (topCard.canStackOn(Engine.piles[j]))
                            return new Move(topCard, Engine.piles[j]);
            }
        }

        // see if we can place any of the 3 waste piles
        for (int i = 0;  i < 3;  i++)
        {
            // a waste pile can only be played from when the waste piles 
            // after it are empty
            if (i < 2 && !Engine.piles[13].isEmpty()
                || i == 0 && !Engine.piles[12].isEmpty())
                continue;

            // Destinations are scanned from 10 down, so foundations are suggested before tableau
            // piles, and pile 6 is included.
            if (Engine.piles[11+i].size() > 0
                && !exclude.contains(Engine.piles[11+i].topCard()))
            {
                // can topmost card be dropped on any foundation or tableau pile?
                for (int j = 10;  j >= 0;  j--)
                    if (Engine.piles[11+i].topCard().canStackOn(Engine.piles[j]))
                        return new Move(Engine.piles[11+i].topCard(), Engine.piles[j]);
            }
        }

        // no moves found
        return null;
    } // end findHint()

    // 4 foundation piles are full
    @Override
    public boolean isGameWon()
    {
        for (int i = 7;  i <= 10;  i++)
        {
            // Thirteen cards on each of the four foundations make up all 52.
            if (Engine.piles[i].size() != 13)
                return false;
        }
        return true;
    }   // end isGameWon() method
    
    /** A card on the first or second waste pile is only allowed when the 
     *  waste piles after it are empty. */
    @Override
    public boolean canMoveCard(Card card)
    {
        // A card on pile 11 or 12 is blocked while pile 13 has cards, and a card on 11 also needs
        // 12 empty; any other location is allowed.
        if ((card.location() == 11 
            || card.location() == 12)
            && !Engine.piles[13].isEmpty())
            return false;
        if (card.location() == 11)
            return Engine.piles[12].isEmpty();
        return true;
    }

    // returns the score for a move from the given source piles 
    // to the given destination piles
    @Override
    public int scoreMove(ArrayList<Card> cards, int sources[], 
        int destinations[], boolean isUndo)
    {
        int fromPile = sources[0];
        int toPile = destinations[0];

        // Every source and destination pair is scanned for a waste-to-tableau or
        // waste-to-foundation play, which scores 45 ahead of every rule below; sources and
        // destinations must hold at least one entry and be equally long.
        for (int i = 0;  i < sources.length;  i++)
        {
            // a card from a waste pile to a tableau or foundation pile
            if (sources[i] >= 11 
                && sources[i] <= 13)
            {
                if (destinations[i] <= 10)
                    return 45;
            }
        }

        // only first pile is checked below
        if (fromPile < 7 
            && toPile >= 7 && toPile <= 10)
        {
            return 60;
        }

        if (toPile < 7 
            && fromPile >= 7 && fromPile <= 10)
        {
            return 0;
        }

        // A move back onto its own pile scores 25, and a move with no matching rule scores 0.
        if (fromPile == toPile)
        {
            return 25;
        }

        // waste pile back to the stock
        if (fromPile >= 11 && fromPile < 14 
                && toPile == 14)
        {
            return -50;
        }

        return 0;
    }   // end scoreMove

    // handles a tap on the stock: returns 1 when cards were drawn, 
    // 2 when the waste piles were turned back and 0 when there was nothing to do
    @Override
    public int onTapStock()
    {
        // This string differs from the one read in autoMoveWaste.
        boolean variantSelected = 
            Engine.settings.variantOf(gameTypeIndex).equals(
                StringTable.get(-7881930984568154524L));

        if (getStock().size() > 0)
        {
            if (variantSelected)
            {
                int maxMove = Engine.maxMovable(
                    3, getStock().size());
                ArrayList<Card> cards = new ArrayList<Card>();
                ArrayList<Pile> sources = new ArrayList<Pile>();

                // first gather the second and third waste piles onto the first
                ArrayList<Card> movedCards = new ArrayList<Card>();
                ArrayList<Pile> movedSources = new ArrayList<Pile>();
                // Both later waste piles are gathered onto the first before drawing, so the new
                // cards land on top of all earlier waste cards.
                while (!Engine.piles[12].isEmpty())
                {
                    movedCards.add(Engine.piles[12].topCard());
                    movedSources.add(Engine.piles[12]);
                    Engine.move(Engine.piles[12].topCard(), Engine.piles[11], 2);
                }
                while (!Engine.piles[13].isEmpty())
                {
                    movedCards.add(Engine.piles[13].topCard());
                    movedSources.add(Engine.piles[13]);
                    Engine.move(Engine.piles[13].topCard(), Engine.piles[11], 2);
                }

                // reverse the order of the gathered cards
                for (int i = 0;  i < movedCards.size();  i++)
                {
                    cards.add(movedCards.get(movedCards.size()-1-i));
                    sources.add(movedSources.get(movedSources.size()-1-i));
                }
                // The gathered cards are reversed in place here and reversed again before
                // recording, so they end the record in the order they were gathered, while the
                // drawn and spread cards come last-moved first.
                for (int i = 0;  i < movedCards.size();  i++)
                {
                    movedCards.set(i, cards.get(i));
                    movedSources.set(i, sources.get(i));
                }

                for (int i = 0;  i < maxMove;  i++)
                {
                    movedCards.add(getStock().topCard());
                    movedSources.add(getStock());
                    Engine.move(getStock().topCard(), 
                        Engine.piles[11], 2);
                    Engine.piles[11].topCard().flip();
                }
                maxMove = Engine.maxMovable(3, 
                    Engine.piles[11].size());
                if (maxMove > 1)
                {
                    Engine.move(Engine.piles[11].fromTop(1), 
                        Engine.piles[12], 2);
                    if (!movedCards.contains(Engine.piles[12].topCard()))
                    {
                        movedCards.add(Engine.piles[12].topCard());
                        movedSources.add(Engine.piles[11]);
                    }
                }
                if (maxMove > 0)
                {
                    Engine.move(Engine.piles[11].topCard(), 
                        Engine.piles[13], 2);
                    if (!movedCards.contains(Engine.piles[13].topCard()))
                    {
                        movedCards.add(Engine.piles[13].topCard());
                        movedSources.add(Engine.piles[11]);
                    }
                }
                if (!Engine.piles[12].isEmpty())
                    Engine.piles[12].topCard().faceUp();
                if (!Engine.piles[13].isEmpty())
                    Engine.piles[13].topCard().faceUp();
                    
                // now reverse both lists, so in correct order for recording a move group
                cards.clear();
                sources.clear();
                for (int i = 0;  i < movedCards.size();  i++)
                {
                    cards.add(movedCards.get(movedCards.size()-1-i));
                    sources.add(movedSources.get(movedSources.size()-1-i));
                }
                Engine.history.recordMoves(cards, sources);
            }
            else
            { 
                // Without the variant only one card is placed, straight onto the last waste pile.
                Engine.placeCard(getStock().topCard(), 
                    Engine.piles[13]);
            }
            // Returns 1 whenever the stock had cards, in either variant.
            return 1;
        }
        
        // nothing to do when all waste piles are empty
        if (Engine.piles[11].size() == 0 
                && Engine.piles[12].size() == 0 
                && Engine.piles[13].size() == 0)
            return 0;

        // collect all waste cards
        ArrayList<Card> cards = new ArrayList<Card>();
        // Cards are collected bottom to top from piles 11, 12, 13 and then reversed: with [a, b],
        // [c] and [d] the stock receives d, c, b, a.
        for (int i = 0;  i < Engine.piles[11].size();  i++)
            cards.add(Engine.piles[11].cardAt(i));
        for (int i = 0;  i < Engine.piles[12].size();  i++)
            cards.add(Engine.piles[12].cardAt(i));
        for (int i = 0;  i < Engine.piles[13].size();  i++)
            cards.add(Engine.piles[13].cardAt(i));

        // reverse order
        ArrayList<Card> reversedCards = new ArrayList<Card>();
        for (int i = 0;  i < cards.size();  i++)
            reversedCards.add(cards.get(cards.size()-1-i));

        // turn them back onto the stock
        Engine.moveCards(reversedCards, getStock(), 3);
        // Returns 2 even though the waste piles were turned back rather than drawn from.
        return 2;
    }   // end onTapStock()

    // finds a card that can be moved to a foundation pile
    @Override
    public Move findAutoMove()
    {
        for (int i = 7;  i <= 10;  i++)
        {
            // turn up the top card of each tableau pile
            for (int j = 0;  j <= 6;  j++)
                if (Engine.piles[j].cards.size() > 0 && !Engine.piles[j].topCard().isFaceUp())
                   Engine.piles[j].topCard().flip(); 

            Pile foundation = Engine.piles[i];
            
            // first the top cards of the tableau piles
            for (int j = 0;  j <= 6;  j++)
            {
                Pile thisPile = Engine.piles[j];
                // Top tableau cards are tried before any waste or stock card, and foundations in
                // order 7 to 10.
                if (thisPile.size() > 0 && thisPile.topCard().canStackOn(foundation))
                    return new Move(thisPile.topCard(), foundation);
            }

            // then any card of the waste piles and the stock
            for (int j = 11;  j < 15;  j++)
            {
                Pile thisPile = Engine.piles[j];
                for (int k = 0;  k < thisPile.size();  k++)
                {
                    // Waste and stock cards are checked at every depth, not only the top, and the
                    // chosen card is flipped before the move is returned.
                    if (thisPile.cardAt(k).canStackOn(foundation))
                    {
                        thisPile.cardAt(k).flip();
                        return new Move(thisPile.cardAt(k), foundation);
                    }
                }
            }
        }
        return null;
    } // end findAutoMove()
    
    /** the remaining cards can be played off automatically */ 
    @Override
    public boolean canAutoFinish()
    {
        // check the first card of each tableau pile
        for (int i = 0;  i < 7;  i++)
            if (Engine.piles[i].size() > 0 && !Engine.piles[i].cardAt(0).isFaceUp())
                return false;

        // with no moves left the auto-finish starts, except in the selected variant
        if (!Engine.settings.variantOf(gameTypeIndex).equals(StringTable.get(-7881931010337958300L))
                && !hasMoves())
            return true;

        // otherwise it starts once the stock and the waste piles 
        // hold at most one card
        return !(getStock().size() > 0 
                || Engine.piles[11].size() > 0 
                || Engine.piles[12].size() > 0 
                || Engine.piles[13].size() > 1);
    } // end canAutoFinish
    
    /** Tableau piles take cards in alternating colours and descending order; 
     *  foundation piles, when enabled by the rules, take the same family in 
     *  ascending order, starting with an ace. */
    @Override
    public boolean canDropOn(Pile pile, Card card)
    {
        // An empty tableau pile takes any card.
        if (pile.index() < 7)
        {
            if (pile.isEmpty())
                return true;

            return canStack(pile, card, 
                ColorRule.ALTERNATING_COLOR, SortOrder.DESCENDING);
        }
        else if (pile.index() < 11 && Engine.rules.isEnabled())
        {
            if (pile.isEmpty())
                return (card.rank() == 1);
                
            return canStack(pile, card, 
                ColorRule.SAME_FAMILY, SortOrder.ASCENDING);
        }

        // anything else is considered illegal to drop.
        return false;
    }   // end canDropOn()
    
    @Override
    public void shuffleAndDeal()
    {
        int aces;
        // The player's variant is reset before the deck is checked and dealt.
        Engine.settings.resetVariant(gameTypeIndex);
        
        // count the aces among the first 22 stock cards
        aces = 0;
        // Reads stock positions up to 47 here and copies 52 below, so the stock must hold a full
        // 52-card deck before dealing.
        for (int i = 0;  i < 22;  i++)
            if (Engine.piles[14].cardAt(i).rank() == 1)
                aces++;

        // reshuffle while the stock has one of the rejected ace and deuce layouts
        if (aces == 0
            || aces == 1 || aces == 4          
            || Engine.piles[14].cardAt(47).rank() == 1                                
            || Engine.piles[14].cardAt(44).rank() == 1      
            || Engine.piles[14].cardAt(43).rank() == 1      
            || Engine.piles[14].cardAt(40).rank() == 1      
            || Engine.piles[14].cardAt(39).rank() == 1    
            || Engine.piles[14].cardAt(38).rank() == 1      
            || Engine.piles[14].cardAt(35).rank() == 1      
            || Engine.piles[14].cardAt(34).rank() == 1    
            || Engine.piles[14].cardAt(33).rank() == 1      
            || Engine.piles[14].cardAt(32).rank() == 1      
            || Engine.piles[14].cardAt(29).rank() == 1    
            || Engine.piles[14].cardAt(28).rank() == 1  
            || Engine.piles[14].cardAt(27).rank() == 1       
            || Engine.piles[14].cardAt(26).rank() == 1      
            || Engine.piles[14].cardAt(25).rank() == 1  
            || Engine.piles[14].cardAt(40).rank() == 2
            || Engine.piles[14].cardAt(35).rank() == 2
            || Engine.piles[14].cardAt(34).rank() == 2    
            || Engine.piles[14].cardAt(29).rank() == 2
            || Engine.piles[14].cardAt(28).rank() == 2
            || Engine.piles[14].cardAt(27).rank() == 2     
           )
        {
            // Reshuffles at least once and repeats the same test as the condition above; both
            // lists must be changed together or the loop and the first check will disagree.
            do
            {
                reshuffle();
                aces = 0;

                for (int i = 0;  i < 22;  i++)
                    if (Engine.piles[14].cardAt(i).rank() == 1)
                        aces++;
            }
            while (aces == 0 || aces == 1 || aces == 4
                || Engine.piles[14].cardAt(47).rank() == 1
                || Engine.piles[14].cardAt(44).rank() == 1      
                || Engine.piles[14].cardAt(43).rank() == 1     
                || Engine.piles[14].cardAt(40).rank() == 1
                || Engine.piles[14].cardAt(39).rank() == 1         
                || Engine.piles[14].cardAt(38).rank() == 1      
                || Engine.piles[14].cardAt(35).rank() == 1      
                || Engine.piles[14].cardAt(34).rank() == 1
                || Engine.piles[14].cardAt(33).rank() == 1        
                || Engine.piles[14].cardAt(32).rank() == 1      
                || Engine.piles[14].cardAt(29).rank() == 1
                || Engine.piles[14].cardAt(28).rank() == 1            
                || Engine.piles[14].cardAt(27).rank() == 1       
                || Engine.piles[14].cardAt(26).rank() == 1      
                || Engine.piles[14].cardAt(25).rank() == 1             
                || (Engine.piles[14].cardAt(40).rank() == 2
                    || Engine.piles[14].cardAt(35).rank() == 2
                    || Engine.piles[14].cardAt(34).rank() == 2
                    || Engine.piles[14].cardAt(29).rank() == 2
                    || Engine.piles[14].cardAt(28).rank() == 2
                    || Engine.piles[14].cardAt(27).rank() == 2)
                );
        }

        // remember the shuffled order in the deck
        Engine.deck.cards = new Card[52];
        // The shuffled order is copied into the deck before any card is dealt, so it holds all 52
        // cards.
        for (int i = 0;  i < 52;  i++)
            Engine.deck.cards[i] = Engine.piles[14].cardAt(i);

        if (Engine.settings.variantOf(gameTypeIndex).equals(StringTable.get(-7881930993158089116L)))
        {
            // one card onto the last waste pile
            Engine.move(getStock().topCard(), Engine.piles[13], 2);
            // cardAt(0) is the card just moved only because the waste piles are empty before
            // dealing.
            Engine.piles[13].cardAt(0).flip();
        }
        // one card onto each waste pile
        else
        {
            for (int i = 0;  i < 3;  i++)
            {
                Engine.move(getStock().topCard(), Engine.piles[11+i], 2);
                Engine.piles[11+i].cardAt(0).flip();
            }
        }
        
        // deal i + 1 cards onto tableau pile i and turn up its last card
        for (int i = 0;  i <= 5;  i++)
        {
            // Pile i receives i + 1 cards, 21 in all on piles 0 to 5; pile 6 receives none.
            for (int j = 0;  j <= i;  j++)
            {
                Engine.move(getStock().topCard(), Engine.piles[0+i], 2);
            }
            // cardAt(i) is the last card dealt, which assumes the pile was empty before dealing.
            Engine.piles[0+i].cardAt(i).flip();  
        }
    }   // end shuffleAndDeal()
    
    /** Finds a pile the card can be moved to, or null if there is none. */
    @Override
    public Pile findTargetPile(Card card)
    {
        // try the foundations first
        if (card.canGoToFoundation())
        {
            for (int i = 7; i < 11; i++)
                if (card.canStackOn(Engine.piles[i]))
                    return Engine.piles[i];
        }

        // then the tableau piles
        for (int i = 0;  i < 6;  i++)
        {
            // block plays from the tableau on the same value and color
            if (card.location() < 7 
                    && matchesPile(card, Engine.piles[i], 
                        CompareMode.SAME_VALUE_AND_COLOR))
                continue;

            // no moving a King from the base of a tableau pile
            if (card.rank() == 13 && card.isAtBase() 
                    && card.location() <= 6)
                continue;

            if (card.canStackOn(Engine.piles[i]))
                return Engine.piles[i];
        }   // end for each tableau pile
        
        // otherwise any empty tableau pile
        for (int i = 0;  i < 6;  i++)
        {
            // This mainly catches cards skipped above by the same-value rule or the face-up King
            // rule, which may still land on an empty tableau pile.
            if (Engine.piles[i].isEmpty() && card.canStackOn(Engine.piles[i]))
                return Engine.piles[i];
        }

        // no plays exist
        return null;
    }
} // end class KlondikeGame
