/*
 * Shows a grid of skills to pro users, and to everyone else a buy panel whose button starts an
 * in-app purchase through the Play Billing client. onCreate fetches the RealmDB and DataManager
 * from the application object, and onCreateView reads the pro flag to pick between the two
 * layouts. A click on the buy button connects a new billing client, queries the details of the
 * MORPHEUS_PRO product and launches the billing flow. The result comes back in onPurchasesUpdated,
 * which marks the user pro, builds the grid and acknowledges the purchase. Tapping a skill clears
 * the stored session keys and passes the skill label to the host activity.
 */
package de.selbelia.morpheuscomp.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import de.selbelia.morpheus.R;
import de.selbelia.morpheuscomp.MoMoApplication;
import de.selbelia.morpheuscomp.data.DataManager;
import de.selbelia.morpheuscomp.data.db.RealmDB;
import de.selbelia.morpheuscomp.ui.activity.ExposureActivity;
import de.selbelia.morpheuscomp.ui.adapter.SkillpoolSkillsAdapter;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class SkillpoolFragment extends Fragment implements PurchasesUpdatedListener {

    /**
     * Host activity set in onAttach and cleared in onDetach, so a tap that arrives after detach is
     * dropped by the null check in the click handler.
     */
    private OnSkillSelectedListener mListener;
    private RealmDB realmDB;
    private DataManager dataManager;
    /**
     * Kept so that onPurchasesUpdated, which the billing client calls after the view exists, can
     * build the grid inside the layout that is already inflated.
     */
    private View view;



    /**
     * The host activity must implement this, because onAttach casts to it; it receives the visible
     * label text of the tapped grid cell.
     */
    public interface OnSkillSelectedListener {
        void onSkillSelected(String item);
    }

    public static SkillpoolFragment newInstance() {
        SkillpoolFragment fragment = new SkillpoolFragment();
        return fragment;
    }

    public SkillpoolFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both collaborators must be set here, before onCreateView runs, because onCreateView
        // calls isUserPro and the purchase callback writes through both.
        realmDB = ((MoMoApplication) getActivity().getApplication()).getRealmDB();
        dataManager = ((MoMoApplication) getActivity().getApplication()).getDataManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_skillpool, container, false);
        // The buy_pro panel stays visible in the non-pro branch; only buildSkillsLayout hides it.
        if (this.realmDB.isUserPro()) {
            buildSkillsLayout(view);
        } else {
            Button buyButton = view.findViewById(R.id.buy_pro_button);
            buyButton.setOnClickListener((l) -> {
                // Each click builds a new client with this fragment as its purchase listener, so
                // purchase results arrive in onPurchasesUpdated; the field is needed by the nested
                // callbacks and by the acknowledgement.
                billingClient = BillingClient.newBuilder(this.getActivity()).enablePendingPurchases().setListener(this).build();
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        int responseCode = billingResult.getResponseCode();

                        // Any response code other than OK ends the click with nothing shown to the
                        // user.
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            List<String> skuList = new ArrayList<>();
                            // Only the single MORPHEUS_PRO product is requested, as a one-time
                            // INAPP purchase.
                            skuList.add(MoMoApplication.MORPHEUS_PRO);
                            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

                            billingClient.querySkuDetailsAsync(params.build(),
                                    new SkuDetailsResponseListener() {
                                        @Override
                                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                                         List<SkuDetails> skuDetailsList) {
                                            // A null list ends the query here; the billing result
                                            // passed with it is not otherwise checked.
                                            if (skuDetailsList == null) {
                                                return;
                                            }
                                            for (SkuDetails details : skuDetailsList) {
                                                // Process the result.
                                                if (details.getSku().equals(MoMoApplication.MORPHEUS_PRO)) {
                                                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                                            .setSkuDetails(details).build();
                                                    billingClient.launchBillingFlow(getActivity(), flowParams);
                                                }
                                            }
                                        }
                                    });
                        }
                    }

                    // Nothing is kept from a dropped connection; the next click builds and
                    // connects a fresh client.
                    @Override
                    public void onBillingServiceDisconnected() {
                    }
                });
            });
        }


        return view;
    }

    /**
     * These are the skills
     */
    static final String [] SKILLS = new String[] {
            "BrainFlickFlack", "ColorCycle", "ColorLogic",
            "RollingBall", "Squarepattern", "OrientationFinder",
            "LastAdded", "BubblePop", "Countdown", "PitchMatching", "PercussionPatterns", "SpeedMorse"
    };

    GridView gridView;
    BillingClient billingClient;

    /**
     * Called from onCreateView for pro users and from onPurchasesUpdated right after a purchase;
     * both calls hide the buy panel and attach a new adapter over SKILLS.
     */
    public void buildSkillsLayout(View view) {

        ConstraintLayout buyPro = view.findViewById(R.id.buy_pro);
        buyPro.setVisibility(View.GONE);

        gridView = (GridView) view.findViewById(R.id.gridView1);
        gridView.setAdapter(new SkillpoolSkillsAdapter(getActivity().getBaseContext(), SKILLS));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The label is read from the tapped cell's text view rather than from
                // SKILLS[position], so the listener receives whatever text the adapter put into
                // the cell.
                String selectedSkill = ((TextView)v.findViewById(R.id.grid_item_label))
                        .getText().toString();
                SharedPreferences sharedPreferences = getActivity()
                            .getSharedPreferences(ExposureActivity.PREFERENCES_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Removing the saved session id and playtime from ExposureActivity's preferences
                // means the chosen skill does not inherit the previous session's values.
                editor.remove(ExposureActivity.SESSION_ID);
                editor.remove(ExposureActivity.SESSION_PLAYTIME);
                editor.apply();

                if (mListener != null) {
                    mListener.onSkillSelected(selectedSkill);
                }
            }
        });

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface fails here, with a message naming the
        // activity, instead of failing later on a tap.
        try {
            mListener = (OnSkillSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnSkillSelectedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public static String [] getSkills() {
        // Returns the same array object, not a copy, so a caller that changes an element also
        // changes the grid contents.
        return SKILLS;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        // Only an OK result with a non-null list is handled; cancellations and errors are ignored.
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // A purchase that is still pending does not pass the PURCHASED check, so it
                // neither unlocks pro nor gets acknowledged here.
                if (purchase.getSku().equals(MoMoApplication.MORPHEUS_PRO)
                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    realmDB.makeCurrentUserPro();
                    // The local flag is already set before the server update; on success nothing
                    // happens, and an error is only logged through Timber.
                    dataManager.makeCurrentApiUserPro().subscribe(
                        x -> {},
                        x -> Timber.e(x)
                    );
                    buildSkillsLayout(this.view);
                    // Acknowledge the purchase with Google Play.
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    // The result of the acknowledgement is ignored.
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult1 -> {
                    });
                }
            }
        }
    }
}
