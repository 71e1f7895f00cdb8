/*
 * Shows a grid of skill names to pro users and, to other users, a panel that sells the pro product
 * through Play Billing. onCreate takes the shared RealmDB and DataManager from the application
 * object, and onCreateView then either builds the grid or wires the buy button. A tap on the
 * button connects a BillingClient, looks up the pro product and launches the purchase. When
 * onPurchasesUpdated sees that product purchased, it marks the user pro locally and remotely,
 * swaps the panel for the grid and acknowledges the purchase. Tapping a skill clears stored
 * session data and passes the skill's label to the host activity, which onAttach requires to
 * implement OnSkillSelectedListener.
 */
package de.selbelia.morpheus.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

import de.selbelia.morpheus.MoMoApplication;
import de.selbelia.morpheus.R;
import de.selbelia.morpheus.data.DataManager;
import de.selbelia.morpheus.data.db.RealmDB;
import de.selbelia.morpheus.ui.activity.ExposureActivity;
import de.selbelia.morpheus.ui.adapter.SkillpoolSkillsAdapter;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * A {@link Fragment} subclass.
 * Use the {@link SkillpoolFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SkillpoolFragment extends Fragment implements PurchasesUpdatedListener {

    /**
     * Set in onCreate, so onCreateView and the purchase callback depend on onCreate having run
     * first.
     */
    private DataManager dataManager;

    private RealmDB realmDB;
    /**
     * The grid shows the skills in this array order, and getSkills hands out this same array
     * instance.
     */
    static final String[] SKILLS = new String[]{
            "BrainFlickFlack", "ColorCycle", "ColorLogic",
            "RollingBall", "Squarepattern", "OrientationFinder",
            "LastAdded", "BubblePop", "Countdown", "PitchMatching", "PercussionPatterns", "SpeedMorse"
    };

    GridView gridView;

    private OnSkillSelectedListener mListener;

    /**
     * Kept so that onPurchasesUpdated, which runs outside onCreateView, can rebuild the grid in
     * the inflated layout.
     */
    private View view;

    public SkillpoolFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SkillpoolFragment.
     */
    public static SkillpoolFragment newInstance() {
        SkillpoolFragment fragment = new SkillpoolFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException unless the app's Application class is MoMoApplication.
        realmDB = ((MoMoApplication) getActivity().getApplication()).getRealmDB();
        dataManager = ((MoMoApplication) getActivity().getApplication()).getDataManager();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_skillpool, container, false);
        // The pro flag stored in Realm decides whether the grid or the buy panel is shown when the
        // view is created.
        if (realmDB.isUserPro()) {
            buildSkillsLayout(view);
        } else {
            View buyButton = view.findViewById(R.id.buy_pro_button);
            buyButton.setOnClickListener(v -> {
                // Each click builds a new client and replaces the field; registering this fragment
                // as listener is what routes purchase results to onPurchasesUpdated.
                billingClient = BillingClient.newBuilder(getActivity()).enablePendingPurchases().setListener(this).build();
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            List<String> skuList = new ArrayList<>();
                            skuList.add(MoMoApplication.MORPHEUS_PRO);
                            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                            // The product lookup is only attempted when setup reports OK; any
                            // other setup result leaves the click without visible effect.
                            billingClient.querySkuDetailsAsync(params.build(),
                                    new SkuDetailsResponseListener() {
                                        @Override
                                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                            // Only the pro SKU was requested, so the billing flow
                                            // is launched for the matching entry.
                                            for (SkuDetails sku : skuDetailsList) {
                                                if (sku.getSku().equals(MoMoApplication.MORPHEUS_PRO)) {
                                                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(sku).build();
                                                    billingClient.launchBillingFlow(getActivity(), billingFlowParams);
                                                }
                                            }
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        // Try to restart the connection on the next request to
                        // Google Play by calling the startConnection() method.
                    }
                });

            });
        }
        return view;
    }

    public void buildSkillsLayout(View view) {
        // Hides the buy panel, which is needed when the grid replaces it after a purchase.
        ConstraintLayout buyPro = view.findViewById(R.id.buy_pro);
        buyPro.setVisibility(View.GONE);

        gridView = view.findViewById(R.id.gridView1);
        gridView.setAdapter(new SkillpoolSkillsAdapter(getActivity().getBaseContext(), SKILLS));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The name comes from the tapped cell's label text rather than from
                // SKILLS[position], so the listener receives whatever text the adapter displayed.
                String skillName = ((TextView) view.findViewById(R.id.grid_item_label)).getText().toString();

                // Clear the temporary session data so that a new session is started
                SharedPreferences preferences = getActivity().getSharedPreferences(ExposureActivity.PREFERENCES_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.remove(ExposureActivity.SESSION_ID);
                editor.remove(ExposureActivity.SESSION_PLAYTIME);
                // apply() writes asynchronously, so the removal is not guaranteed to be on disk
                // when the listener runs.
                editor.apply();

                // mListener is null after onDetach, so a late tap is ignored instead of failing.
                if (mListener != null) {
                    mListener.onSkillSelected(skillName);
                }
            }
        });

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast at attach time if the host activity cannot receive skill selections.
            mListener = (OnSkillSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnSkillSelectedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Null until the buy button is tapped; onPurchasesUpdated is only ever invoked through this
     * client.
     */
    BillingClient billingClient;

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // Both an OK code and a non-null list are required; cancelled or failed purchases fall
        // through without any change.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                if (purchase.getSku().equals(MoMoApplication.MORPHEUS_PRO)
                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // The local pro flag is set first, and the server update is subscribed
                    // fire-and-forget, with errors only logged.
                    realmDB.makeCurrentUserPro();
                    dataManager.makeCurrentApiUserPro()
                            .subscribe(user -> {
                            }, throwable -> Timber.e(throwable));
                    // Reuses the stored view so the grid appears in place without recreating the
                    // fragment.
                    buildSkillsLayout(view);
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    // Play Billing refunds purchases that remain unacknowledged, so this step has
                    // to follow every successful purchase; the acknowledgement result is ignored.
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResultAck -> {
                    });
                }
            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnSkillSelectedListener {
        void onSkillSelected(String skill);
    }

    public static String[] getSkills() {
        return SKILLS;
    }
}
