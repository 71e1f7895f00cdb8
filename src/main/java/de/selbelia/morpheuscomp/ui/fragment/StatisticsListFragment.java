/*
 * Shows usage statistics: the number of completed exposures, the number of recorded sessions, one
 * timeline row per emotion key, and the rounded average stress level. For non-pro users it also
 * shows the same pro purchase flow as the skill pool. onCreateView opens a Realm session and
 * copies the completed exposures, sorted by start time, out of Realm. For each exposure it pairs
 * the post and pre evaluation values per key into two-slot EmotionPoint arrays and gathers them by
 * key in a multimap. It then adds one adapter row per key and averages all iterative evaluation
 * values before closing the session. onPurchasesUpdated marks the user pro, hides the buy panel
 * and acknowledges the purchase.
 */
package de.selbelia.morpheuscomp.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;

import de.selbelia.morpheus.R;
import de.selbelia.morpheuscomp.MoMoApplication;
import de.selbelia.morpheuscomp.data.DataManager;
import de.selbelia.morpheuscomp.data.db.RealmDB;
import de.selbelia.morpheuscomp.data.model.realm.RealmEvaluation;
import de.selbelia.morpheuscomp.data.model.realm.RealmExposure;
import de.selbelia.morpheuscomp.data.model.realm.RealmSession;
import de.selbelia.morpheus.data.model.statistics.EmotionPoint;
import de.selbelia.morpheuscomp.data.model.statistics.StatisticsListAdapter;
import de.selbelia.morpheuscomp.data.model.statistics.StatisticsListItem;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class StatisticsListFragment extends Fragment implements PurchasesUpdatedListener {

    /**
     * Set from the host activity in onAttach and cleared in onDetach; the cast in onAttach
     * requires the host to implement OnFragmentInteractionListener.
     */
    private OnFragmentInteractionListener mListener;
    private RealmDB realmDB;
    private DataManager dataManager;
    /**
     * Kept so that onPurchasesUpdated can find and hide the buy panel after the view has been
     * created.
     */
    private View view;

    public StatisticsListFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments bundle is attached but left empty.
     */
    public static StatisticsListFragment newInstance() {
        StatisticsListFragment fragment = new StatisticsListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        realmDB = ((MoMoApplication) getActivity().getApplication()).getRealmDB();
        dataManager = ((MoMoApplication) getActivity().getApplication()).getDataManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_statistics_list, container, false);

        // The pro flag only controls the buy panel; the statistics below are built for every user.
        if (this.realmDB.isUserPro()) {
            ConstraintLayout buyPro = view.findViewById(R.id.buy_pro);
            buyPro.setVisibility(View.GONE);
        } else {
            Button buyButton = view.findViewById(R.id.buy_pro_button);
            buyButton.setOnClickListener((l) -> {
                // Each click creates a new client with this fragment as its purchase listener, so
                // completed purchases are delivered to onPurchasesUpdated.
                this.billingClient = BillingClient.newBuilder(this.getActivity()).enablePendingPurchases().setListener(this).build();
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        int responseCode = billingResult.getResponseCode();

                        // Only a successful setup goes on to the product query; any other code
                        // ends the click silently.
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            List<String> skuList = new ArrayList<>();
                            skuList.add(MoMoApplication.MORPHEUS_PRO);
                            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

                            billingClient.querySkuDetailsAsync(params.build(),
                                    new SkuDetailsResponseListener() {
                                        @Override
                                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                                         List<SkuDetails> skuDetailsList) {
                                            // A null product list ends the query; the billing
                                            // result is not otherwise inspected.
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

                    // A lost connection is not retried; the next button click connects a new
                    // client.
                    @Override
                    public void onBillingServiceDisconnected() {
                    }
                });
            });
        }



        // Every Realm read below must happen before closeRealmSession at the end of this method;
        // the exposures are copied out first so their fields can be read without depending on the
        // open session.
        Realm realm = realmDB.openRealmSession();

        RealmResults<RealmSession> sessions = realmDB.findAllSessions(realm);
        RealmResults<RealmExposure> exposures = realmDB.findCompletedExposures(realm);
        // The sort is ascending by start time, so each key's list in the multimap runs from oldest
        // to newest exposure.
        exposures = exposures.sort("timeStampStarted");
        List<RealmExposure> verifiedExposures = realm.copyFromRealm(exposures);

        // LinkedListMultimap keeps the insertion order, so keys come out in first-seen order and
        // each key's arrays stay in exposure order.
        Multimap<String, EmotionPoint[]> multimapEmotions = LinkedListMultimap.create();
        List<Integer> stressLevels = new ArrayList<>();
        for (RealmExposure exposure : verifiedExposures) {
            HashMap<String, EmotionPoint[]> emotionTimeLine = getEmotionTimeLine(
                exposure.getExposureId(),
                exposure.getPostEvaluations(),
                exposure.getPreEvaluations()
            );
            AddToMultimap(multimapEmotions, emotionTimeLine);

            // Every iterative evaluation value of every completed exposure goes into a single flat
            // list that feeds the average stress level.
            for (RealmEvaluation eval : exposure.getIterativeEvaluations()) {
                stressLevels.add(eval.getValue());
            }
        }

        // The session count covers all sessions returned by findAllSessions, while the first text
        // view shows only the number of completed exposures.
        Integer recordingCount = sessions.size();

        ((TextView) view.findViewById(R.id.tv_sessions)).setText(String.valueOf(verifiedExposures.size()));
        ((TextView) view.findViewById(R.id.tv_recordings)).setText(recordingCount.toString());

        // Construct the data source
        ArrayList<StatisticsListItem> arrayOfEmotionTimelines = new ArrayList<StatisticsListItem>();
        for (String key : multimapEmotions.keySet()) {
            // Copies the values the multimap holds for this key into its own list, so the item has
            // a separate list.
            ArrayList<EmotionPoint[]> list = new ArrayList<>(multimapEmotions.get(key));
            arrayOfEmotionTimelines.add(new StatisticsListItem(key, list));
        }
        // Create the adapter to convert the array to views
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.llEmotions);
        StatisticsListAdapter adapter = new StatisticsListAdapter(getActivity(), arrayOfEmotionTimelines);
        final int adapterCount = adapter.getCount();

        // Rows are built one by one with no recycled view and no parent, then added to the
        // LinearLayout, so every key gets a view at once.
        for (int i = 0; i < adapterCount; i++) {
            View item = adapter.getView(i, null, null);
            linearLayout.addView(item);
        }

        // The average is rounded to the nearest whole number for display; for stress values 3, 5
        // and 6 it gives 14 / 3 ≈ 4.67, which is shown as 5.
        double averageStressLevel = calculateAverage(stressLevels);
        ((TextView) view.findViewById(R.id.stress_level_text)).setText(String.valueOf(Math.round((float) averageStressLevel)));

        realmDB.closeRealmSession(realm);
        return view;
    }

    /**
     * Builds a map from evaluation key to a two-slot array: slot 0 holds the post value and slot 1
     * holds the pre value, both tagged with the exposure id. For example, pre anxiety=7 and post
     * anxiety=3 give anxiety → [point(3), point(7)]. A key that appears only in the pre
     * evaluations keeps a null slot 0, and a key that appears only in the post evaluations gets a
     * null slot 1.
     */
    private HashMap<String, EmotionPoint[]> getEmotionTimeLine(
            String exposureId,
            List<RealmEvaluation> postEvaluations,
            List<RealmEvaluation> preEvaluations
    ) {

        HashMap<String, EmotionPoint[]> emotionMap = new HashMap<>();
        // initialize
        for (RealmEvaluation preEvalBean : preEvaluations) {
            // Slot 0 starts empty and is filled only if a matching post evaluation exists; if a
            // key repeats in the pre evaluations, the later entry replaces the earlier array.
            EmotionPoint preEmotionPoint = null;
            EmotionPoint postEmotionPoint = new EmotionPoint(exposureId, preEvalBean.getValue());
            emotionMap.put(preEvalBean.getKey(), new EmotionPoint[]{preEmotionPoint, postEmotionPoint});
        }

        for (RealmEvaluation postEvalBean : postEvaluations) {
            EmotionPoint[] emotionPoints = emotionMap.get(postEvalBean.getKey());
            // A post key with no matching pre evaluation gets a new array whose slot 1 stays null.
            if (emotionPoints == null) {
                emotionPoints = new EmotionPoint[2];
            }
            // If a key repeats in the post evaluations, the later value overwrites slot 0.
            emotionPoints[0] = new EmotionPoint(exposureId, postEvalBean.getValue());
            emotionMap.put(postEvalBean.getKey(), emotionPoints);

        }

        return emotionMap;
    }


    /**
     * Appends each key's array for one exposure under that key; a null map adds nothing.
     */
    private void AddToMultimap(Multimap<String, EmotionPoint[]> multimapEmotions, HashMap<String, EmotionPoint[]> emotionTimeLine) {
        if (emotionTimeLine != null) {
            for (Map.Entry<String, EmotionPoint[]> stringEmotionPointArrayEntry : emotionTimeLine.entrySet()) {
                multimapEmotions.put(
                        stringEmotionPointArrayEntry.getKey(),
                        stringEmotionPointArrayEntry.getValue()
                );

            }
        }
    }


    /**
     * Returns the arithmetic mean of the values, or 0 for an empty list so that the division by
     * size is never reached with zero.
     */
    private double calculateAverage(List<Integer> ints) {

        Integer sum = 0;
        if (!ints.isEmpty()) {
            for (Integer mark : ints) {
                sum += mark;
            }
            return sum.doubleValue() / ints.size();
        }
        return sum;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Only calls the superclass; the Realm session has already been closed in onCreateView.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String item);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getSku().equals(MoMoApplication.MORPHEUS_PRO)
                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    realmDB.makeCurrentUserPro();
                    // The server update runs asynchronously after the local flag is set; success
                    // is ignored and an error is only logged.
                    dataManager.makeCurrentApiUserPro().subscribe(
                            x -> {},
                            x -> Timber.e(x)
                    );
                    // Only the panel is hidden; the statistics already shown stay as they are.
                    ConstraintLayout buyPro = view.findViewById(R.id.buy_pro);
                    buyPro.setVisibility(View.GONE);
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    // The acknowledgement result is ignored.
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult1 -> {
                    });
                }
            }
        }
    }

    /**
     * Assigned on a buy-button click; onPurchasesUpdated reaches it only through that same client,
     * so the field is set by the time the acknowledgement uses it.
     */
    BillingClient billingClient;
}
