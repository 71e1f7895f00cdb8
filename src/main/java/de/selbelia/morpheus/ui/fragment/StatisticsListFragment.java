/*
 * Builds a statistics screen from completed exposures: an exposure count, a session count, one row
 * per evaluation key holding post and pre values, and the average iterative stress rating.
 * onCreateView opens a Realm and reads the sessions and the exposures sorted by start time. It
 * groups each exposure's pre and post evaluations by key into an insertion-ordered multimap,
 * inflates one adapter row per key into a LinearLayout, and closes the Realm afterwards. Non-pro
 * users also see a buy panel that runs the same Play Billing connect, query and launch sequence. A
 * successful purchase in onPurchasesUpdated marks the user pro, hides the panel and acknowledges
 * the purchase.
 */
package de.selbelia.morpheus.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import de.selbelia.morpheus.MoMoApplication;
import de.selbelia.morpheus.R;
import de.selbelia.morpheus.data.DataManager;
import de.selbelia.morpheus.data.db.RealmDB;
import de.selbelia.morpheus.data.model.realm.RealmEvaluation;
import de.selbelia.morpheus.data.model.realm.RealmExposure;
import de.selbelia.morpheus.data.model.realm.RealmSession;
import de.selbelia.morpheus.data.model.statistics.EmotionPoint;
import de.selbelia.morpheus.data.model.statistics.StatisticsListAdapter;
import de.selbelia.morpheus.data.model.statistics.StatisticsListItem;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * { OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the { StatisticsListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class StatisticsListFragment extends Fragment implements PurchasesUpdatedListener {


    /**
     * Assigned in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    private RealmDB realmDB;

    private DataManager dataManager;
    /**
     * Stored so that onPurchasesUpdated can hide the buy panel in the layout inflated by
     * onCreateView.
     */
    private View view;

    public StatisticsListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment StatisticsListFragment.
     */
    public static StatisticsListFragment newInstance() {
        StatisticsListFragment fragment = new StatisticsListFragment();
        // An empty arguments bundle, so getArguments() returns a bundle rather than null.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_statistics_list, container, false);

        // Only the buy panel depends on the pro flag; the statistics below are built for every
        // user.
        if (realmDB.isUserPro()) {
            ConstraintLayout buyPro = view.findViewById(R.id.buy_pro);
            buyPro.setVisibility(View.GONE);
        } else {
            View buyButton = view.findViewById(R.id.buy_pro_button);
            buyButton.setOnClickListener(v -> {
                // Each click builds a new client with this fragment as purchase listener,
                // replacing any earlier one.
                billingClient = BillingClient.newBuilder(getActivity()).enablePendingPurchases().setListener(this).build();
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            List<String> skuList = new ArrayList<>();
                            skuList.add(MoMoApplication.MORPHEUS_PRO);
                            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                            billingClient.querySkuDetailsAsync(params.build(),
                                    new SkuDetailsResponseListener() {
                                        @Override
                                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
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
        // The Realm stays open until closeRealmSession at the end, because the live sessions
        // result is still read for its size after the exposures are processed.
        Realm realm = realmDB.openRealmSession();
        RealmResults<RealmSession> realmSessions = realmDB.findAllSessions(realm);
        RealmResults<RealmExposure> exposures = realmDB.findCompletedExposures(realm);
        // Ascending by start time, so the values for each key end up in chronological order in the
        // multimap.
        exposures = exposures.sort("timeStampStarted");
        // Copies the sorted exposures out of Realm, so the evaluation lists read below are plain
        // objects.
        List<RealmExposure> exposuresList = realm.copyFromRealm(exposures);

        // LinkedListMultimap keeps insertion order, so keys appear in the order they were first
        // met and each key's arrays follow the exposure order.
        Multimap<String, EmotionPoint[]> multimap = LinkedListMultimap.create();

        List<Integer> stressLevelList = new ArrayList<>();
        for (RealmExposure exposure : exposuresList) {
            AddToMultimap(multimap, getWrappedHashMap(exposure.getExposureId(), exposure.getPostEvaluations(), exposure.getPreEvaluations()));
            // Iterative evaluation values from all exposures are pooled into one list for a single
            // overall average.
            for (RealmEvaluation evaluation : exposure.getIterativeEvaluations()) {
                stressLevelList.add(evaluation.getValue());
            }
        }
        // tv_sessions shows the number of completed exposures, while tv_recordings shows this
        // session count.
        Integer recordingCount = realmSessions.size();

        TextView tvSessions = view.findViewById(R.id.tv_sessions);
        tvSessions.setText(String.valueOf(exposuresList.size()));
        TextView tvRecording = view.findViewById(R.id.tv_recordings);
        tvRecording.setText(recordingCount.toString());

        ArrayList<StatisticsListItem> statisticsItems = new ArrayList<>();
        for (String key : multimap.keySet()) {
            // Each key's arrays are copied into a raw ArrayList, one EmotionPoint[] per exposure
            // in which that key was rated.
            ArrayList emotionPoints = new ArrayList<EmotionPoint[]>(multimap.get(key));
            StatisticsListItem item = new StatisticsListItem(key, emotionPoints);
            statisticsItems.add(item);
        }

        LinearLayout linearLayout = view.findViewById(R.id.llEmotions);
        StatisticsListAdapter adapter = new StatisticsListAdapter(getActivity(), statisticsItems);
        int adapterCount = adapter.getCount();
        // Rows are created straight from the adapter with null convertView and parent and added to
        // the LinearLayout, so every row is inflated at once without recycling.
        for (int i = 0; i < adapterCount; i++) {
            View item = adapter.getView(i, null, null);
            linearLayout.addView(item);
        }

        TextView tvStressLevel = view.findViewById(R.id.stress_level_text);
        // The average is rounded to a whole number, e.g. ratings [3, 4, 4] give 11 / 3 = 3.67,
        // which displays as 4; an empty list displays 0.
        tvStressLevel.setText(String.valueOf(Math.round((float) calculateAverage(stressLevelList))));

        realmDB.closeRealmSession(realm);
        return view;
    }

    /**
     * Maps each evaluation key to a two-slot array: index 0 holds the post value and index 1 the
     * pre value, each tagged with the exposure id. For example, pre {A: 7} and post {A: 3, B: 5}
     * give A → [post 3, pre 7] and B → [post 5, null]. A key rated only before keeps null at index
     * 0, and a key repeated within one list keeps its last value.
     */
    private HashMap<String, EmotionPoint[]> getWrappedHashMap(String exposureId, List<RealmEvaluation> postEvaluations, List<RealmEvaluation> preEvaluations) {
        HashMap<String, EmotionPoint[]> result = new HashMap<>();

        for (RealmEvaluation preEvaluation : preEvaluations) {
            result.put(preEvaluation.getKey(), new EmotionPoint[]{null, new EmotionPoint(exposureId, preEvaluation.getValue())});
        }

        for (RealmEvaluation postEvaluation : postEvaluations) {
            EmotionPoint[] aPoints = result.get(postEvaluation.getKey());
            // A key with a post value but no pre value gets a fresh array, leaving index 1 null.
            aPoints = aPoints == null ? new EmotionPoint[2] : aPoints;
            aPoints[0] = new EmotionPoint(exposureId, postEvaluation.getValue());
            result.put(postEvaluation.getKey(), aPoints);
        }

        return result;
    }

    /**
     * A null map adds nothing; each entry adds one array under its key, next to arrays already
     * stored for that key.
     */
    private void AddToMultimap(Multimap<String, EmotionPoint[]> multimap, HashMap<String, EmotionPoint[]> map) {
        if (map != null) {
            for (Map.Entry<String, EmotionPoint[]> entry : map.entrySet()) {
                multimap.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Returns the arithmetic mean, or 0 for an empty list.
     */
    private double calculateAverage(List<Integer> marks) {
        Integer sum = 0;
        if (!marks.isEmpty()) {
            for (Integer mark : marks) {
                sum += mark;
            }
            // Converting to double before dividing keeps the fraction, e.g. 11 / 3 gives 3.67
            // rather than 3.
            return sum.doubleValue() / marks.size();
        }
        return sum;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Only defers to the superclass; the Realm has already been closed at the end of onCreateView.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Null until the buy button is tapped; purchase results reach onPurchasesUpdated only through
     * this client.
     */
    BillingClient billingClient;

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // Requires an OK code and a non-null list; cancelled or failed purchases leave everything
        // unchanged.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                if (purchase.getSku().equals(MoMoApplication.MORPHEUS_PRO)
                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // The local flag is set first, then the server update is subscribed
                    // fire-and-forget, with errors only logged.
                    realmDB.makeCurrentUserPro();
                    dataManager.makeCurrentApiUserPro()
                            .subscribe(user -> {
                            }, throwable -> Timber.e(throwable));
                    // Only the panel is hidden here, since the statistics were already built for
                    // every user in onCreateView.
                    ConstraintLayout buyPro = view.findViewById(R.id.buy_pro);
                    buyPro.setVisibility(View.GONE);
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    // Play Billing refunds purchases that remain unacknowledged; the result of the
                    // acknowledgement is ignored.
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
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }

}
