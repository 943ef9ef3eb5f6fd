/*
 * Fetches the category list and promo entries from the server's categories endpoint, using the
 * app's package name as a query parameter, and shows them in two vertical lists. onCreateView
 * inflates the layout and stores the view, context, domain link and ads manager in fields, then
 * starts loadCategories. The request's callbacks run later and fill the lists through the stored
 * view. Categories and promos share one model and adapter type, and the same ads manager goes to
 * both adapters. The promo list and its title stay hidden unless the response holds at least one
 * promo.
 */
package com.elsarel.hackerwallpapers;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllCategoriesFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private Context context;
    private View view;
    /**
     * A new manager is created on every onCreateView and handed to both adapters built in the
     * response callback.
     */
    public adsManager ads;
    private String domainLink;


    public AllCategoriesFragment() {
        // Required empty public constructor
    }

    public static AllCategoriesFragment newInstance(String param1, String param2) {
        AllCategoriesFragment fragment = new AllCategoriesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view =  inflater.inflate(R.layout.fragment_all_categories, container, false);
        context =  view.getContext();
        domainLink = context.getString(R.string.domain_link);
        ads =  new adsManager(getActivity());
        // Must come after the four assignments above, since loadCategories and its callbacks read
        // view, context, domainLink and ads.
        loadCategories();


       return view;
    }

    private void loadCategories(){
        RecyclerView similarAppsRecyclerView = view.findViewById(R.id.similarAppsRecyclerView);
        TextView relatedAppsTxt = view.findViewById(R.id.similarAppsText);
        // Both promo views start hidden; only a successful parse with at least one promo makes
        // them visible again.
        similarAppsRecyclerView.setVisibility(View.GONE);
        relatedAppsTxt.setVisibility(View.GONE);

        LottieAnimationView loading = view.findViewById(R.id.categoryLoading);
        loading.setVisibility(View.VISIBLE);

       ArrayList<allCategoriesModel> catList = new ArrayList<>();



        // A fresh queue is made per call and stopped in whichever callback runs, so it serves
        // exactly this one request.
        RequestQueue queue = Volley.newRequestQueue(context);
        // domainLink is joined to the path with no separator added, so the string resource has to
        // end with one.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, domainLink+"api/categories.php?pkg="+getContext().getApplicationContext().getPackageName(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                queue.stop();
                try {
                    // getJSONArray and getString throw on a missing key, sending control to the
                    // catch before the loading animation is hidden or any adapter is set.
                    JSONArray responseCategory = response.getJSONArray("categories");
                    for(int j=0;j<responseCategory.length();j++) {
                        JSONObject currentCategory = responseCategory.getJSONObject(j);
                        String categoryName = currentCategory.getString("categoryName");
                        String categoryID = currentCategory.getString("categoryID");
                        String categoryImage = currentCategory.getString("categoryImage");
                        // The model's argument order is ID, image, name.
                        catList.add(new allCategoriesModel(categoryID, categoryImage,categoryName));
                    }

                    ArrayList<allCategoriesModel> similarApps = new ArrayList<>();
                    // The promo array is also required: if it is absent, the categories already
                    // parsed above are never shown, because the exception comes before the
                    // adapters are set.
                    JSONArray similarAppsResponse = response.getJSONArray("promo");
                    for(int i=0;i<similarAppsResponse.length();i++) {
                        JSONObject currApp = similarAppsResponse.getJSONObject(i);
                        String appLink = currApp.getString("appLink");
                        String appBanner = currApp.getString("banner");
                        // Promos reuse the category model: the app link fills the ID slot, the
                        // banner fills the image slot, and every promo gets the fixed name
                        // "Similar App".
                        similarApps.add(new allCategoriesModel(appLink, appBanner,"Similar App"));
                    }

                    loading.setVisibility(View.GONE);
                    RecyclerView allCategoryRecyclerView = view.findViewById(R.id.allCategoryRecyclerView);

                    LinearLayoutManager allCategoryManager =  new LinearLayoutManager(context);
                    allCategoryManager.setOrientation(RecyclerView.VERTICAL);
                    allCategoryRecyclerView.setLayoutManager(allCategoryManager);
                    allCategoryRecyclerView.setNestedScrollingEnabled(false);
                    allCategoriesAdapter categoryAdapter = new allCategoriesAdapter(catList, context, ads);


                    allCategoryRecyclerView.setAdapter(categoryAdapter);

                    // With zero promos the section keeps the hidden state set at the start of
                    // loadCategories.
                    if(similarApps.size()>0){
                        relatedAppsTxt.setVisibility(View.VISIBLE);
                        similarAppsRecyclerView.setVisibility(View.VISIBLE);

                        LinearLayoutManager similarAppManager =  new LinearLayoutManager(context);
                        similarAppManager.setOrientation(RecyclerView.VERTICAL);
                        similarAppsRecyclerView.setLayoutManager(similarAppManager);
                        similarAppsRecyclerView.setNestedScrollingEnabled(false);
                        allCategoriesAdapter similarAppAdapter = new allCategoriesAdapter(similarApps, context, ads);
                        similarAppsRecyclerView.setAdapter(similarAppAdapter);

                    }



                } catch (JSONException e) {
                    // A parse failure is only logged under the "apiError" tag; unlike a network
                    // error, it shows no toast.
                    Log.d("apiError", "Error in fetch category");
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors are logged and shown, and the loading animation stops.
                queue.stop();
                Log.d("apiError", error.toString());
                loading.setVisibility(View.GONE);
                Toast.makeText(context, "error Occurred", Toast.LENGTH_SHORT).show();
            }
        });
        queue.add(jsonObjectRequest);

    }
}
