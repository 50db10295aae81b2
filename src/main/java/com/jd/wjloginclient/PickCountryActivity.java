/*
 * Fetches a country-code list from the login SDK and turns its JSON into a flat list of
 * CountryModel entries. It shows them in an indexed list with a header section built from entries
 * tagged "*", and returns the tapped entry to the caller with RESULT_OK. A search fragment starts
 * hidden and appears while the query has non-blank text. It receives the full list only after the
 * adapter reports that indexing is finished. Back closes an open search first, and pressing it
 * again leaves the screen.
 */
package com.jd.wjloginclient;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jd.pingou.BaseActivity;
import com.jd.pingou.R;
import com.jd.push.CountryAdapter;
import com.jd.push.CountryModel;
import com.jd.push.LogUtils;
import com.jd.push.LoginSdkManager;
import com.jd.sentry.performance.activity.core.WrapContentViewLayout;
import com.jd.sentry.performance.activity.core.trace.StartUpTrace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jd.wjlogin_sdk.common.WJLoginHelper;
import jd.wjlogin_sdk.common.listener.OnDataCallback;
import jd.wjlogin_sdk.model.ErrorResult;
import jd.wjlogin_sdk.model.FailResult;
import jd.wjlogin_sdk.model.SuccessResult;

import me.yokeyword.indexablerv.IndexableLayout;
import me.yokeyword.indexablerv.EntityWrapper;
import me.yokeyword.indexablerv.IndexableAdapter;
import me.yokeyword.indexablerv.SimpleHeaderAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickCountryActivity extends BaseActivity {
    private SearchView searchView;
    private SearchFragment searchFragment;
    IndexableLayout indexableLayout;
    private SimpleHeaderAdapter<CountryModel> countryHeader;
    private FrameLayout progressLayout;
    /**
     * Shared by the parser, the adapter, the header filter and the search fragment. It is cleared
     * at the start of each parse.
     */
    private List<CountryModel> countryList = new ArrayList<>();
    WJLoginHelper loginHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The start-up trace is recorded before super.onCreate, so the timing includes the base
        // activity's setup.
        StartUpTrace.recordActivityOnCreateStart("com.jd.wjloginclient.PickCountryActivity");
        super.onCreate(savedInstanceState);
        WrapContentViewLayout.wrapContentView(this,R.layout.activity_pick_country);
        searchFragment =
                (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment);
        indexableLayout = (IndexableLayout) findViewById(R.id.indexableLayout);
        searchView = (SearchView) findViewById(R.id.searchview);
        progressLayout = (FrameLayout) findViewById(R.id.progress);

        indexableLayout.setLayoutManager(new LinearLayoutManager(this));
        TextView tvTitle = (TextView) findViewById(R.id.titlename);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvTitle.setText("选择国家或地区");
        // setupSearch must run after searchFragment has been looked up, because it hides that
        // fragment at once. loadCountryCodes returns before the list arrives.
        setupSearch();
        loadCountryCodes();
    }


    public void loadCountryCodes() {
        loginHelper = LoginSdkManager.getLoginHelper();
        // With no helper there is no request, so the list stays empty and progressLayout keeps its
        // layout visibility.
        if(loginHelper == null) {
            return;
        }
        loginHelper.sendGetCountryCodeList(new OnDataCallback() {
            @Override
            public void onSuccess(Object data) {
                // The untyped data is cast to SuccessResult. Its string value carries the JSON
                // text.
                handleSuccess((SuccessResult) data);
            }

            @Override
            public void onError(ErrorResult e) {
                progressLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFail(FailResult result) {
                progressLayout.setVisibility(View.GONE);
            }

            public void handleSuccess(SuccessResult result) {
                progressLayout.setVisibility(View.GONE);
                String strVal = result.getStrVal();
                parseCountries(strVal);
            }
        });
    }

    /**
     * Expects a JSON object whose keys are index letters, each mapping to an array of objects that
     * map country names to codes. For example, {"b":[{"N1":"11","N2":"22"}]} gives two entries,
     * N1/11 and N2/22, both tagged "B".
     */
    private void parseCountries(String countries) {
        if (TextUtils.isEmpty(countries)) {
            return;
        }

        try {
            countryList.clear();
            JSONObject  countryObj= null;
            // Malformed JSON returns after the list was cleared, so the list stays empty and no
            // adapter is set.
            try {
                countryObj = new JSONObject(countries);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            Iterator<String> countryKeys = countryObj.keys();
            while (countryKeys.hasNext()) {
                String firstLetter = countryKeys.next();
                CountryModel model = new CountryModel();
                model.setName(firstLetter);
                model.setIndexTag(firstLetter.toUpperCase());
                JSONArray itemArray = countryObj.getJSONArray(firstLetter);
                for (int i = 0; i < itemArray.length(); i++) {
                    JSONObject itemObject = itemArray.getJSONObject(i);
                    Iterator<String> nameKeys = itemObject.keys();
                    while (nameKeys.hasNext()) {
                        String countryName = nameKeys.next();
                        // The key comes from the same object, so the lookup finds a value.
                        // getString turns a numeric code into its string form.
                        String code = itemObject.getString(countryName);
                        CountryModel model2 = new CountryModel();
                        model2.setName(countryName);
                        model2.setCode(code);
                        // The tag is the upper-cased outer key, so a "*" key stays "*" and later
                        // feeds the header section.
                        model2.setIndexTag(firstLetter.toUpperCase());
                        countryList.add(model2);
                    }
                }
            }
            setupIndexableList();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置国家或地区列表
     */
    private void setupIndexableList() {
        // A new adapter is built on each call, replacing any earlier one on the layout.
        CountryAdapter adapter = new CountryAdapter(this);
        indexableLayout.setAdapter(adapter);
        // The header entries are picked from the full list before it is handed to the adapter.
        ArrayList<CountryModel> hotCountries = filterHotCountries(countryList);
        // The search fragment gets its data, and the progress view is hidden, only when the
        // adapter reports that indexing is finished.
        adapter.setDatas(countryList, new IndexableAdapter.IndexCallback<CountryModel>() {
            @Override
            public void onFinished(List<EntityWrapper<CountryModel>> datas) {
                searchFragment.setCities(countryList);
                progressLayout.setVisibility(View.GONE);
            }
        });
        indexableLayout.setOverlayStyle_Center();
        // The header uses "*" as its index and holds the same entries that carry the "*" tag.
        countryHeader = new SimpleHeaderAdapter<CountryModel>(adapter, "*", "常用国家或地区",  hotCountries);
        indexableLayout.addHeaderAdapter(countryHeader);

        adapter.setOnItemContentClickListener(new IndexableAdapter.OnItemContentClickListener<CountryModel>() {
            @Override
            public void onItemClick(View v, int originalPosition, int currentPosition, CountryModel entity) {
                Intent intent = new Intent();
                // The tapped entry goes back under the key "CountryModel" with RESULT_OK, and the
                // screen closes.
                intent.putExtra("CountryModel",entity);
                setResult(RESULT_OK,intent);
                finish();
            }
        });

        adapter.setOnItemTitleClickListener(new IndexableAdapter.OnItemTitleClickListener() {
            @Override
            public void onItemClick(View headerView, int currentPosition, String indexTitle) {
            }
        });

    }

    /**
     * Returns an empty list for null or empty input. TextUtils.equals also handles a null tag
     * without throwing.
     */
    private ArrayList<CountryModel> filterHotCountries(List<CountryModel> countries) {
        ArrayList<CountryModel> hotCountries = new ArrayList<>();
        if(countries != null && countries.size() > 0) {
            for(CountryModel model : countries) {
                if(TextUtils.equals(model.getIndexTag(),"*")) {
                    hotCountries.add(model);
                    LogUtils.debug("xcq","countryModel: " + model.getName());
                }
            }
        }
        return hotCountries;
    }

    private void setupSearch() {
        // The fragment starts hidden, so the indexed list is what shows first.
        getSupportFragmentManager().beginTransaction().hide(searchFragment).commit();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Text that is only whitespace counts as empty. For example, "  " hides the
                // fragment, while filterCities still receives the untrimmed string.
                if (s.trim().length() > 0) {
                    if (searchFragment.isHidden()) {
                        getSupportFragmentManager().beginTransaction().show(searchFragment).commit();
                    }
                } else {
                    if (!searchFragment.isHidden()) {
                        getSupportFragmentManager().beginTransaction().hide(searchFragment).commit();
                    }
                }
                searchFragment.filterCities(s);
                // Returning false leaves the SearchView to do its default handling.
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // When search is open, back clears the query without submitting it and hides the fragment
        // instead of leaving the screen.
        if (!searchFragment.isHidden()) {
            searchView.setQuery(null, false);
            getSupportFragmentManager().beginTransaction().hide(searchFragment).commit();
        } else {
            super.onBackPressed();
        }
    }
}
