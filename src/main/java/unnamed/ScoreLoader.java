/*
 * Fetches user statistics through the shared ApiInterface and turns them into an AmountItemHolder
 * for a ResultListener. load starts the request. Success goes to parseScores and failure to
 * handleError. Each outcome ends in one presenter call: onResult with the holder, or onMessage
 * with an error text.
 */
package unnamed;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.RetrofitError;

public class ScoreLoader implements ScoreFetcher {

    public ResultListener presenter;

    public ScoreLoader(ResultListener presenter) {
        this.presenter = presenter;
    }

    @Override
    public void load() {

        ApiInterface.getInstance().fetchUserStats(new ApiInterface.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                parseScores(result);
            }

            @Override
            public void onFailure(RetrofitError error) {
                handleError(error);
            }
        });

    }

    /**
     * Round-trips the untyped result through Gson to JSON and back with Jackson, giving
     * String-keyed maps that can be read by key.
     */
    public final void parseScores(Object results) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            HashMap<String, Object> map = mapper.readValue(new Gson().toJson(results),
                    new TypeReference<HashMap<String, Object>>() {
                    });
            AmountItemHolder amountItemHolder = new AmountItemHolder();

            // A missing userScore gives 0.0. A present one must come back as a Double; otherwise
            // the cast throws and the catch reports the message.
            amountItemHolder.setAmount(map.containsKey("userScore") ? (Double) map.get("userScore") : 0.0);
            // scoreComponents is required: if it is absent, nestedMap is null, the loop throws,
            // and the result is onMessage instead of onResult.
            HashMap<String, Object> nestedMap = (HashMap<String, Object>) map.get("scoreComponents");
            amountItemHolder.setItems(new ArrayList<>());

            // Every key except activeScore becomes a LineItem, in the map's iteration order. E.g.
            // {activeScore: 1.0, photos: 2.0, subContractor: {...}} yields two items: photos with
            // score 2.0, and subContractor carrying its two counts.
            for (String key : nestedMap.keySet()) {
                if (!key.equals("activeScore")) {
                    LineItem item = new LineItem();
                    item.setName(key);
                    if (key.equals("subContractor")) {
                        HashMap<String, Object> sub = (HashMap<String, Object>) nestedMap.get("subContractor");
                        SubContractorScore subScore = new SubContractorScore();
                        subScore.setSubContractorCount((Double) sub.get("subContractorCount"));
                        subScore.setActivityForSubcontractor((Double) sub.get("activityForSubcontractor"));
                        item.setSubContractorScore(subScore);

                    } else {
                        item.setScore((Double) nestedMap.get(key));
                    }
                    amountItemHolder.getItems().add(item);
                }
            }

            presenter.onResult(amountItemHolder);
        } catch (Exception e) {
            presenter.onMessage(e.getMessage());
        }
    }


    public final void handleError(RetrofitError error) {
        presenter.onMessage(error.getMessage());
    }
}
