/*
 * Shows the game-selection grid, starts the chosen game in GameManager and gates access to games
 * behind a one-time in-app purchase made through the Play Billing client. onCreate connects the
 * billing client, restores the saved purchase flag by querying owned purchases and fetches a
 * display price. onResume rebuilds the grid through populateGameGrid. onTouch turns a tapped card
 * back into a game ID and then opens the game, starts a purchase or shows a wait-or-purchase
 * dialog. Purchase results flow from purchaseListener into handlePurchases, which verifies,
 * acknowledges and saves a boolean. The static dialog, price and touchDownTime fields are shared
 * with the anonymous callbacks.
 */
package de.cytatra.solitaire.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.smartwatchstudios.solitaire.R;

import app.solitaire.util.StringTable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import app.solitaire.core.Game;
import shared.PurchaseVerifier;

import base.BaseActivity;

import app.solitaire.ui.Drawables;

import lists.ProductDetailsHelper;
import lists.ProductListHelper;

import setup.ActivitySetup;

/**
 * A Selection screen where the user can select his desired game
 */
public class GameSelector extends BaseActivity implements View.OnTouchListener{
    /**
     * Assigned in onCreate every time an instance is created, so it points at the most recently
     * created screen.
     */
    public static GameSelector instance;
    public static final String keyc = StringTable.get(-7881918619357309340L);
    public static final String keyd = StringTable.get(-7881918589292538268L);
    public static final String keye = StringTable.get(-7881918413198879132L);

    /**
     * While false, isTrialValid always returns true and isRestrictedTimezone always returns false,
     * so every timeLimitEnabled && !isTrialValid(...) test in onResume and onTouch is false.
     */
    public static boolean timeLimitEnabled =  false;
    public static boolean testMode = false;
    /**
     * Starts as a table string and is overwritten by the SKU details callback in onCreate when
     * that query returns at least one item; the wait dialog message shows whatever value it holds.
     */
    public static String price = StringTable.get(-7881918391724042652L);
    /**
     * The grid container; populateGameGrid clears and refills it, and the tap lookups in onTouch
     * and openGame depend on its row order.
     */
    private TableLayout tableLayout;
    /**
     * Entry k holds the loop index i (the menu place) of the k-th card added, so row * columnCount
     * + column finds the place of a tapped card. It must be cleared and refilled together with the
     * table, in the same order.
     */
    private ArrayList<Integer> gameIndices = new ArrayList<>();
    /**
     * Used both to build rows and to turn a tapped cell back into a gameIndices position; both
     * uses must see the same value, and it is only set in populateGameGrid.
     */
    private int columnCount;
    /**
     * Static so the billing callbacks and onResume can dismiss the wait dialog; it stays null
     * until onTouch builds the first dialog.
     */
    public static AlertDialog dialog;
    /**
     * Built in onCreate and replaced in purchase() when it is not ready; every callback uses
     * whichever instance the field currently holds.
     */
    private BillingClient billingClient;
    /**
     * Time of the last ACTION_DOWN on the dialog's positive button, compared on ACTION_UP to tell
     * a press held longer than 3000 ms from a short tap.
     */
    public static long touchDownTime = 0;

    /**
     * Animates both scale axes of a card to the given factor over 100 ms; onTouch passes 0.9 on
     * press and 1 on release or cancel.
     */
    private void animateScale(View view, float scale){
        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(view, StringTable.get(-7881917648694700444L),  scale);
        objectAnimatorX.setDuration(100);
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(view, StringTable.get(-7881919096098679196L),  scale);
        objectAnimatorY.setDuration(100);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(objectAnimatorX, objectAnimatorY);

        //if the button is appearing, start an animation with a little delay
        if(scale == 1){
            // Only the grow-back animation (scale exactly 1) is delayed, so even a very quick tap
            // shows the shrink before the card returns to full size.
            animatorSet.setStartDelay(getResources().getInteger(R.integer.expand_button_anim_delay_ms));
        }

        animatorSet.start();
    }
    /**
     * Editor for a private preferences file; savePurchaseState writes the purchase flag through
     * it.
     */
    private SharedPreferences.Editor getPrefsEditor() {
        return getApplicationContext().getSharedPreferences(StringTable.get(-7881922824130292124L), Context.MODE_PRIVATE)
                .edit();
    }

    /**
     * isPurchased reads its flag from this private file and gets false when nothing was ever
     * saved.
     */
    private SharedPreferences getPrefs(){
        return getApplicationContext()
                .getSharedPreferences(StringTable.get(-7881922819835324828L), Context.MODE_PRIVATE);
    }

    /**
     * The checks run in order and the first decisive one wins: a disabled time limit means valid;
     * otherwise the date test, the time-zone test and the Play services test can each reject. Both
     * dates are logged before any check.
     */
    public static boolean isTrialValid(Context context){

        Date today = new Date();
        Date expiryDate = new Date(2023, 5, 2);
        Log.i(StringTable.get(-7881919066033908124L),
                StringTable.get(-7881919143343319452L) + today + StringTable.get(-7881919134753384860L) + expiryDate);

        if(!timeLimitEnabled){
            return true;
        }
        if(today.before(expiryDate)){
            return false;
        }
        if(isRestrictedTimezone()){
            return false;
        }
        // Any result other than SUCCESS, such as services missing, disabled or outdated, makes the
        // trial invalid.
        if(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS){
            return false;
        }
        return true;
    }

    /**
     * Reads the flag written by savePurchaseState; it stays false until a purchased item has been
     * saved.
     */
    public boolean isPurchased(){
        return getPrefs().getBoolean(StringTable.get(-7881922794065521052L), false);
    }

    /**
     * Receives the results of flows started by launchBillingFlow. Response code 0 (OK) with a list
     * goes to handlePurchases; 7 (item already owned) queries owned purchases again so the item is
     * still processed; 1 (user canceled) shows a short toast; any other code shows the debug
     * message.
     */
    private PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            Log.i(StringTable.get(-7881922154115393948L), StringTable.get(-7881921982316702108L));
            if (billingResult.getResponseCode() == 0 && list != null) {
                handlePurchases(list);
            } else if (billingResult.getResponseCode() == 7) {
                // Queries owned purchases of the product type named by the table string and sends
                // any non-null result through the same handlePurchases path.
                billingClient.queryPurchasesAsync(StringTable.get(-7881922072511015324L), new PurchasesResponseListener(){
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        if (list != null) {
                            handlePurchases(list);
                        }
                    }
                });
            } else if (billingResult.getResponseCode() == 1) {
                Toast.makeText(getApplicationContext(),
                        StringTable.get(-7881922046741211548L), Toast.LENGTH_SHORT).show();
            } else {
                // Handle any other error codes.
                Toast.makeText(getApplicationContext(),
                        StringTable.get(-7881923481260288412L) + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Walks every purchase and matches its first product ID against table strings. For a match in
     * state 1 (PURCHASED) it verifies the signature, then either acknowledges it, with
     * acknowledgeListener saving the flag, or, if it is already acknowledged, saves the flag and
     * rebuilds the screen. State 2 (PENDING) shows a toast, and state 0 clears the saved flag.
     */
    void handlePurchases(List<Purchase> list) {
        Log.i(StringTable.get(-7881915767499024796L), StringTable.get(-7881915870578239900L));

        try{
            Purchase firstPurchase = list.get(0);
        }
        catch(Exception e){
            Log.i(StringTable.get(-7881915664419809692L), StringTable.get(-7881915630060071324L) + e);
        }

        for (Purchase purchase: list) {
            Log.i(StringTable.get(-7881915698779548060L), StringTable.get(-7881916076736670108L) + purchase);
            // Only the first product ID of each purchase is compared, so a purchase holding
            // several products is matched by its first one alone.
            if (StringTable.get(-7881916145456146844L).equals(purchase.getProducts().get(0)) && purchase.getPurchaseState() == 1){

                // verifySignature returns false on any exception, so a failed check and a
                // malformed signature both end processing here.
                boolean isVerified = verifySignature(purchase.getOriginalJson(), purchase.getSignature());
                if(!isVerified) {
                    Toast.makeText(getApplicationContext(),
                            StringTable.get(-7881916123981310364L),
                            Toast.LENGTH_SHORT).show();
                    // Returns from the whole method, so purchases after an unverified one in the
                    // list are not handled.
                    return;
                }
                // An unacknowledged purchase is saved only after acknowledgement succeeds in
                // acknowledgeListener; the billing library refunds purchases that stay
                // unacknowledged too long.
                if (!purchase.isAcknowledged()) {

                    AcknowledgePurchaseParams acknowledgePurchaseParams;
                    acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
                }
                else{
                    // The isPurchased guard makes this branch run once. After the flag is saved,
                    // the purchase query that the recreated onCreate runs reaches here again and
                    // skips it, so recreate does not loop.
                    if(!isPurchased()){
                        savePurchaseState(true);
                        if(dialog != null){
                            dialog.dismiss();
                        }
                        // Rebuilds the grid, then recreate restarts the activity so onCreate and
                        // onResume run again with the new flag.
                        populateGameGrid();
                        recreate();
                    }
                }
            }
            else if (StringTable.get(-7881915982247389596L).equals(purchase.getProducts().get(0)) && purchase.getPurchaseState() == 2){
                Toast.makeText(getApplicationContext(),
                        StringTable.get(-7881915273577785756L), Toast.LENGTH_SHORT).show();
            }
            else if(StringTable.get(-7881915200563341724L).equals(purchase.getProducts().get(0)) && purchase.getPurchaseState() == 0){
                // A matching purchase in state 0 clears any ownership saved earlier.
                savePurchaseState(false);
                Toast.makeText(getApplicationContext(),
                        StringTable.get(-7881915522685888924L),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * On code 0 it saves the flag, closes any wait dialog and starts a fresh GameSelector before
     * finishing this one, so the new screen reads the saved flag. Other codes only log and leave
     * the flag unchanged.
     */
    AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            Log.i(StringTable.get(-7881923421130746268L), StringTable.get(-7881923799087868316L));

            if (billingResult.getResponseCode() == 0) {
                savePurchaseState(true);
                if(dialog != null){
                    dialog.dismiss();
                }
                Intent intent = new Intent(getApplicationContext(), GameSelector.class);
                // With CLEAR_TOP, an existing GameSelector in the task is brought forward and the
                // activities above it are removed; finish then ends the current instance.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }
    };

    private void onWaitClicked(DialogInterface dialogInterface, int i) {

    }
    private void onPurchaseClicked(DialogInterface dialogInterface, int i) {

    }

    /**
     * Returns false whenever the time limit is off; otherwise returns true only when the default
     * time-zone ID exactly equals one of the listed table strings. The match is exact string
     * equality, so a different ID for the same zone does not match.
     */
    public static boolean isRestrictedTimezone(){


        String tz = TimeZone.getDefault().getID();
        if(!timeLimitEnabled){
            return false;
        }

        return Arrays.asList
                (new String     []
                        {StringTable.get(-7881919160523188636L)
                                ,StringTable.get(-7881918937184889244L)
                                ,StringTable.get(-7881919044559071644L)
                                ,StringTable.get(-7881919392451422620L)
                                ,StringTable.get(-7881919465465866652L)
                                ,StringTable.get(-7881919242127567260L)
                                ,StringTable.get(-7881919229242665372L)
                                ,StringTable.get(-7881919319436978588L)
                                ,StringTable.get(-7881918572112669084L)
                                ,StringTable.get(-7881918520573061532L)
                        }
                ).contains(tz);
    }
    /**
     * Queries details for one product and opens the purchase UI for the first details returned.
     * billingClient must be connected; purchase() only calls this when it is ready or after setup
     * succeeds.
     */
    private void launchBillingFlow(){

        Log.i(StringTable.get(-7881923296576694684L), StringTable.get(-7881923262216956316L));

        ArrayList<String> oldSkus = new ArrayList<>();

        oldSkus.add(StringTable.get(-7881923051763558812L));

        QueryProductDetailsParams.Product.Builder productParams = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(StringTable.get(-7881923167727675804L))
                .setProductType(StringTable.get(-7881915827628566940L));

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(
                                ProductListHelper.wrap(
                                        productParams.build()))
                        .build();

        // The answer comes back asynchronously. An OK response with an empty or null list shows a
        // toast instead of a flow, and a non-OK response shows the debug message.
        billingClient.queryProductDetailsAsync(queryProductDetailsParams,new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails>  list) {
                if (billingResult.getResponseCode() == 0) {
                    if(list != null && list.size()>0) {
                        List productDetailsParamsList = ProductDetailsHelper.wrap(BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(list.get(0))
                                .build());
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .build();
                        // The outcome of the flow is not returned here; it arrives later in
                        // purchaseListener.
                        billingClient.launchBillingFlow(GameSelector.this, billingFlowParams);
                    }
                    else{
                        Toast.makeText(getApplicationContext(), StringTable.get(-7881923558569699740L), Toast.LENGTH_SHORT).show();

                    }
                } else {

                    Toast.makeText(getApplicationContext(), StringTable.get(-7881923455490484636L) + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Rotary encoder events scroll the drawer vertically by the scroll axis value and are consumed
     * by returning true; events from other sources return false so normal handling continues.
     */
    private static boolean scrollDrawer(DrawerLayout drawer, View view, MotionEvent event){
        if(event.getSource() == InputDevice.SOURCE_ROTARY_ENCODER){
            // The cast truncates toward zero: an axis value of -1.7 scrolls by -1, and any value
            // between -1 and 1 scrolls by 0.
            int scrollDelta = (int)event.getAxisValue(MotionEvent.AXIS_SCROLL);
            drawer.scrollBy(0,scrollDelta);
            return true;
        }
        return false;
    }
    /**
     * Order matters here: ActivitySetup.prepare runs before super.onCreate, the layout is set
     * before any findViewById, and billingClient is built here so that purchase() always finds an
     * instance.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        ActivitySetup.prepare(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_selector);

        //keep a static reference to this instance
        instance = this;

        //setup toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //setup drawer layout
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawer,
                toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(drawerToggle);
        // syncState makes the toggle icon match the drawer's current open state and follows the
        // listener setup.
        drawerToggle.syncState();

        //set the main table layout (where the cards are shown)
        tableLayout = findViewById(R.id.tableLayoutGameChooser);

        //unless the menu should be shown on start, launch the saved game immediately
        if (!Game.prefs.getShowMenuOnStart()) {
            // When the menu is not forced, a saved game is resumed right away; GameManager comes
            // back through onActivityResult, which resets the saved game to NO_GAME.
            int gameToLoadStartUp = Game.prefs.getSavedCurrentGame();

            if (gameToLoadStartUp != Drawables.NO_GAME) {
                Intent intent = new Intent(getApplicationContext(), GameManager.class);
                intent.putExtra(Game.GAME, gameToLoadStartUp);
                startActivityForResult(intent, 0);
            }
        } else {
            // Showing the menu clears the saved game so openGame's guard does not block the next
            // selection.
            Game.prefs.saveCurrentGame(Drawables.NO_GAME);
        }
        // enablePendingPurchases is required by the billing library before build, and
        // purchaseListener receives the results of every flow started on this client.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(purchaseListener)
                .build();

        // The connection is asynchronous and isReady stays false until setup finishes; purchase()
        // reconnects when a tap comes before that.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.i(StringTable.get(-7881921853467683228L), StringTable.get(-7881921819107944860L));
                if (billingResult.getResponseCode() == 0) {
                    // Owned purchases are read again on every successful connection so the saved
                    // flag follows the store: a non-empty list goes through handlePurchases, and
                    // an empty or null list clears the flag.
                    billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(StringTable.get(-7881921720323697052L)).build(), new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                            if (list != null && list.size() > 0) {
                                handlePurchases(list);
                            }
                            else {
                                savePurchaseState(false);
                            }
                        }
                    });
                }
                // Runs whatever the setup result was; a failed query's null or empty list throws
                // inside the try below, and the exception is ignored, so price keeps its previous
                // value.
                List<String> skuList = new ArrayList<>();
                skuList.add(StringTable.get(-7881921728913631644L));
                SkuDetailsParams.Builder productParams = SkuDetailsParams.newBuilder();
                productParams.setSkusList(skuList).setType(StringTable.get(-7881921776158271900L));
                billingClient.querySkuDetailsAsync(productParams.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                        try{
                            price = list.get(0).getPrice();
                        }
                        catch (Exception e){

                        }
                    }
                });
            }
            @Override
            public void onBillingServiceDisconnected() {
                Log.e(StringTable.get(-7881921750388468124L), StringTable.get(-7881921763273370012L));
            }
        });

        // A timestamp is written only when both stored values read here are still 0, which is the
        // case on a first run with no earlier record.
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        long doNotShowTimestamp = pref.getLong(StringTable.get(-7881923730368391580L), 0);

        long installTime = pref.getLong(StringTable.get(-7881922974454147484L), 0);

        if(installTime == 0 && doNotShowTimestamp == 0){
            try {
                final SharedPreferences.Editor editorapp = pref.edit();
                editorapp.putLong(StringTable.get(-7881923017403820444L), java.util.Calendar.getInstance().getTimeInMillis());
                editorapp.apply();
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }

        // Rotary input goes to the focused view, so the drawer requests focus to receive the
        // events scrollDrawer handles.
        drawer.setOnGenericMotionListener((view, event) -> scrollDrawer(drawer,view,event));
        drawer.requestFocus();
    }
    /**
     * Reads a system float setting named by a table string and falls back to 1.0 when the setting
     * does not exist; populateGameGrid chooses its column count from this value.
     */
    public float getAnimatorScale(ContentResolver contentResolver) {
        try {
            return Settings.System.getFloat(contentResolver, StringTable.get(-7881917455421172124L));
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return 1.0f;
        }
    }

    /**
     * Multiplies the scaledDensity of a DisplayMetrics filled by setToDefaults, not this device's
     * display values, by the setting read in getAnimatorScale.
     */
    public float getScaledDensity(ContentResolver contentResolver){
        float animationScale = getAnimatorScale(contentResolver);
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.setToDefaults();
        return metrics.scaledDensity * animationScale;
    }


    /**
     * Fills the table layout with the preview images of the games
     */
    private void populateGameGrid() {
        // loadOrder is called before getOrderedGameList, so the list read next reflects the stored
        // order.
        Game.gameList.loadOrder();
        // The list is searched with indexOf: the position of value i is the game at menu place i.
        // Example: for [2, 0, 1], place 0 holds game 1.
        ArrayList<Integer> menuPlaces = Game.gameList.getOrderedGameList();

        // Placeholder row: the first card always opens a new row because countForLayout starts at
        // 0, and if no card is added the filler loop fills this detached row instead.
        TableRow tableRow = new TableRow(this);

        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            columnCount = Game.prefs.getMenuColumnsLandscape();

        }else {
            columnCount = Game.prefs.getMenuColumnsPortrait();

        }


        float animator = getAnimatorScale(getApplicationContext().getContentResolver());
        float textScale = getScaledDensity(getApplicationContext().getContentResolver());



        // Whatever the preference gave, the count is reset to 3 and lowered by the system setting:
        // above 1.25 gives one column, above 1.05 gives two. Example: 1.15 gives 2 columns.
        columnCount = 3;
        if(animator > 1.25){
            columnCount = 1;
        }
        else if (animator > 1.05){
            columnCount = 2;
        }

        int padding;

        try {
            // The table and gameIndices are cleared together so the positions of new cells line up
            // with new indices.
            tableLayout.removeAllViewsInLayout();
            gameIndices.clear();

        }catch (Exception exception){
            exception.printStackTrace();
        }

        padding = (int) getResources().getDimension(R.dimen.game_selector_images_padding);



        // Width 0 with weight 1 gives every cell an equal share of the row; the filler views reuse
        // these params so the last row's cards match the others in size.
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;

        int countForLayout = 0;

        for (int i = 0; i < Game.gameList.getGameCount(); i++) {

            try {
                // indexOf returns -1 when place i is missing from the list, and the exception
                // handler below skips the card if getPreview fails.
                int gameID = menuPlaces.indexOf(i);



                ImageView view = new ImageView(this);
                view.setLayoutParams(layoutParams);
                view.setAdjustViewBounds(true);
                view.setLongClickable(true);
                view.setPadding(padding, padding, padding, padding);

                // A new row starts every columnCount cards: with 3 columns, cards 0, 3 and 6 open
                // rows.
                if (countForLayout % columnCount == 0) {
                    tableRow = new TableRow(this);
                    tableLayout.addView(tableRow);
                }

                view.setImageBitmap(Game.previews.getPreview(gameID));
                view.setOnTouchListener(this);



                //add the Id (position in the array list) to another array list, to get the game ID when a card was clicked
                gameIndices.add(i);

                tableRow.addView(view);

                // Counts only cards that got this far, so a card that threw earlier leaves no gap
                // in the layout.
                countForLayout++;
            }catch (Exception exception){
                exception.printStackTrace();
            }
        }


        //add filler views to fill the last row, so all cards take the same size
        while (tableRow.getChildCount() < columnCount){
            View filler = new FrameLayout(this);
            filler.setLayoutParams(layoutParams);
            tableRow.addView(filler);
        }

        //add an empty row at the bottom
        TableRow fillerRow = new TableRow(this);
        tableLayout.addView(fillerRow);

    }

    @Override
    public void onResume(){
        // Runs on every return to the screen, so the grid and the dialog state follow any change
        // made in the store or in settings.
        super.onResume();

        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        Boolean donotshowAllOnStart = pref.getBoolean(StringTable.get(-7881917442536270236L), false);

        SharedPreferences sharedPrefs = getApplicationContext().getSharedPreferences(StringTable.get(-7881917502665812380L), Context.MODE_PRIVATE);
        Boolean sharedPurchase = sharedPrefs.getBoolean(StringTable.get(-7881917335162087836L), false);
        // Closes the wait dialog once any unlock condition holds: the shared purchase flag, the
        // do-not-show flag, or an invalid trial while the time limit is on. The static dialog may
        // belong to an earlier instance, and it is null if none was ever shown.
        if((sharedPurchase || donotshowAllOnStart || (timeLimitEnabled&&!isTrialValid(getBaseContext()))) && dialog != null){

            dialog.dismiss();
        }

        // get games
        populateGameGrid();
    }

    /**
     * Handles touches on the game cards: animates them and opens the selected game
     *
     * @param view the card on which the user clicked
     * @param event a motion event used to determine the event, performed by the user
     * @return always false, the event is not consumed
     */
    @Override
    public boolean onTouch(final View view, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            //animate the cards with a click animation
            animateScale(view, 0.9f);
        }else if(event.getAction() == MotionEvent.ACTION_UP){
            animateScale(view, 1f);


            float x = event.getX();
            float y = event.getY();

            //only react if the touch ended inside of the view
            if (x > 0 && x < view.getWidth() && y > 0 && y < view.getHeight()) {



                final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

                long doNotShowTimestamp = pref.getLong(StringTable.get(-7881917296507382172L), 0);

                Boolean donotshowAllOnStart = pref.getBoolean(StringTable.get(-7881917373816793500L), false);

                SharedPreferences sharedPrefs = getApplicationContext().getSharedPreferences(StringTable.get(-7881917708824242588L), Context.MODE_PRIVATE);
                Boolean sharedPurchase = sharedPrefs.getBoolean(StringTable.get(-7881917816198424988L), false);
                // When none of the three unlock conditions holds, only game ID 0 can open,
                // possibly after the wait dialog, and any other ID starts a purchase. When any of
                // them holds, the game opens directly.
                if (!sharedPurchase && !donotshowAllOnStart && !(timeLimitEnabled&&!isTrialValid(getBaseContext()))){

                    // Same lookup as in openGame: the row and column in the table give the
                    // gameIndices entry. Example: row 1, column 2 with 3 columns reads entry 5.
                    // Filler views and the filler row get no touch listener, so they never reach
                    // here.
                    TableRow tableRow = (TableRow) view.getParent();
                    View table = (View) tableRow.getParent();
                    TableLayout tableLayout = (TableLayout) table;

                    int row = tableLayout.indexOfChild(tableRow);
                    int column = tableRow.indexOfChild(view);
                    int id = gameIndices.get(row * columnCount + column);

                    // Turns the menu place back into a game ID; only ID 0 reaches the free-play
                    // branch.
                    int gameID = Game.gameList.getOrderedGameList().indexOf(id);
                    if (gameID != 0) {
                        purchase(null);
                    }
                    else {

                        try{
                            // Read from the default preferences with a default of 0, so if no
                            // timestamp was stored the difference is large and the game opens.
                            long lastTimestamp = (long)pref.getLong(StringTable.get(-7881917777543719324L), 0);

                            long now = java.util.Calendar.getInstance().getTimeInMillis();

                            // Milliseconds are turned into seconds, so 7200 below is two hours.
                            double diff = (double)(now - lastTimestamp)/1000;

                            boolean purchaseReset = Game.prefs.isWaitEnabled();


                            // The condition reduces to purchaseReset && diff < 7200. With waiting
                            // enabled, 3600 s since the stored time shows the dialog and 8000 s
                            // opens the game; with waiting disabled the game always opens.
                            if(purchaseReset && (!purchaseReset || diff < 7200)) {

                                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                                builder2.setTitle(R.string.play_again)
                                        .setMessage(getResources().getString(R.string.wait_text) + StringTable.get(-7881917571385289116L) + price + StringTable.get(-7881917665874569628L))
                                        .setPositiveButton(getResources().getString(R.string.purchase) + StringTable.get(-7881917683054438812L), this::onPurchaseClicked)
                                        .setNegativeButton(StringTable.get(-7881917631514831260L) + getResources().getString(R.string.wait),  this::onWaitClicked);


                                // Kept in the static field so onResume and acknowledgeListener can
                                // dismiss it later.
                                dialog = builder2.create();

                                // The dialog's buttons exist only once it is shown, so their
                                // gravity and touch handling are set in the show listener.
                                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                    @Override
                                    public void onShow(DialogInterface dialogInterface) {
                                        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setGravity(Gravity.CENTER);
                                        Button positiveButton = ( dialog).getButton(DialogInterface.BUTTON_POSITIVE);

                                        positiveButton.setGravity(Gravity.CENTER);
                                        // A release more than 3000 ms after the press stores a
                                        // true flag in the default preferences and recreates the
                                        // screen; a shorter press starts a purchase. Returning
                                        // false lets the button's normal click handling,
                                        // onPurchaseClicked, run as well.
                                        positiveButton.setOnTouchListener(new View.OnTouchListener() {
                                            @Override
                                            public boolean onTouch(View v, MotionEvent event) {
                                                if(event.getAction()==MotionEvent.ACTION_DOWN) {
                                                    touchDownTime = Long.valueOf(System.currentTimeMillis());
                                                }
                                                else if(event.getAction()==MotionEvent.ACTION_UP) {
                                                    if(Long.valueOf(System.currentTimeMillis())-touchDownTime>3000){
                                                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                                                        editor.putBoolean(StringTable.get(-7881923635879111068L), true);
                                                        // commit writes synchronously, so the flag is stored
                                                        // before recreate restarts the screen.
                                                        editor.commit();
                                                        populateGameGrid();
                                                        recreate();
                                                    }
                                                    else{
                                                        purchase(null);
                                                    }
                                                }
                                                return false;
                                            }
                                        });
                                    }
                                });

                                dialog.show();
                            }
                            else{
                                openGame(view);
                            }
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }

                else{
                    openGame(view);
                }
            }

        } else if(event.getAction() == MotionEvent.ACTION_CANCEL){
            animateScale(view, 1f);
        }

        return false;
    }

    /**
     * Opens the GameManager, where the game the user selected can be played
     * @param view the card the user clicked
     */
    private void openGame(View view) {

        // The card's parents must be a TableRow inside a TableLayout, as populateGameGrid builds
        // them; any other parent throws a ClassCastException.
        TableRow tableRow = (TableRow) view.getParent();
        TableLayout tableLayout = (TableLayout) tableRow.getParent();

        int row = tableLayout.indexOfChild(tableRow);
        int column = tableRow.indexOfChild(view);

        //the child position in the table gives the index of the card
        int id = gameIndices.get(row * columnCount + column);
        // Converts the menu place back into the game ID that GameManager receives.
        int gameId = Game.gameList.getOrderedGameList().indexOf(id);



        //do nothing if another game is already being opened
        if(Game.prefs.getSavedCurrentGame() != Drawables.NO_GAME){
            return;
        }

        // Saving the ID before starting blocks a second tap from opening another game until
        // onActivityResult resets it.
        Game.prefs.saveCurrentGame(gameId);
        Intent intent = new Intent(getApplicationContext(), GameManager.class);
        intent.putExtra(Game.GAME, gameId);

        // Request code 0; however GameManager ends, control comes back in onActivityResult.
        startActivityForResult(intent, 0);
    }

    /**
     * Called, when the GameManager activity ends. Sets the current ID to a dummy id to make sure this game can be started again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Game.prefs.saveCurrentGame(Drawables.NO_GAME);
    }

    @Override
    public void onBackPressed(){
        // Back first closes an open start-side drawer, and only when the drawer is closed does it
        // leave the screen.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if(drawer != null && drawer.isDrawerOpen(GravityCompat.START)){
            drawer.closeDrawer(GravityCompat.START);
        }else{
            super.onBackPressed();
        }
    }
    /**
     * Starts the flow at once when the client is connected. Otherwise it builds a new client and
     * starts the flow only after setup succeeds; a failed setup shows a toast with the debug
     * message.
     */
    public void purchase(View view) {
        Log.i(StringTable.get(-7881923232152185244L), StringTable.get(-7881923197792446876L));
        if(billingClient.isReady()) {
            launchBillingFlow();
        }

        else {
            // The new client gets the same purchaseListener, so flow results still reach
            // handlePurchases.
            billingClient = BillingClient.newBuilder(this)
                    .enablePendingPurchases()
                    .setListener(purchaseListener)
                    .build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == 0) {
                        launchBillingFlow();
                    } else {
                        Toast.makeText(getApplicationContext(),
                                StringTable.get(-7881923588634470812L) + billingResult.getDebugMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {

                }
            });

        }
    }

    /**
     * commit writes synchronously, so isPurchased sees the new value right away, for example
     * before recreate runs.
     */
    private void savePurchaseState(boolean purchaseState) {
        getPrefsEditor().putBoolean(StringTable.get(-7881922892849768860L), purchaseState).commit();
    }

    /**
     * Checks the purchase JSON against its Base64 signature with a key taken from the string
     * table; any exception, such as a malformed signature, counts as not verified.
     */
    private boolean verifySignature(String signedData, String base64Signature) {
        Log.i(StringTable.get(-7881915557045627292L), StringTable.get(-7881915385246935452L));
        try {
            return PurchaseVerifier.verify(
                    StringTable.get(-7881915432491575708L),
                    signedData, base64Signature);
        } catch (Exception e) {
            return false;
        }
    }
}
