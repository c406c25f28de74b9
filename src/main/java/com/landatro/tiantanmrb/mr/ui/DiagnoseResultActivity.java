/*
 * Lets the user build a list of diagnosis strings, starting from the "resultList" extra, and hands
 * that list back as the activity result. A background task reads diseases from the local database
 * into parallel name and input-code lists, and the names fill the public list. Tapping a public
 * row or a search result adds the string to both selectedTags and the TagGroup, and deleting a tag
 * from the group removes it from selectedTags. Typing in the search box hides the main content and
 * shows matches by name or input code, or offers to create the typed text when nothing matches.
 * The right title button returns selectedTags with result code 4151, and the left one finishes
 * without calling setResult.
 */
package com.landatro.tiantanmrb.mr.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.util.CommonUtils;
import com.landatro.tiantanmrb.common.base.BaseActivity;
import com.landatro.tiantanmrb.common.db.DbManager;
import com.landatro.tiantanmrb.common.view.TagGroup;
import com.landatro.tiantanmrb.common.view.TitleBarView;
import com.landatro.tiantanmrb.common.view.CustomDialog;
import com.landatro.tiantanmrb.mr.adapter.MainSickAdapter;
import com.landatro.tiantanmrb.others.vo.Disease;

import java.util.ArrayList;
import java.util.List;

public class DiagnoseResultActivity extends BaseActivity implements View.OnClickListener {

    private TitleBarView titleBar;
    private TagGroup tagGroup;
    private TextView blankAllergyText;
    private SearchView searchView;
    private ListView searchResultList;
    private ListView publicTagList;

    /**
     * onDiseasesLoaded fills tagNames and tagInputs in step from diseases, so index i in each list
     * refers to diseases.get(i). The input-code search depends on that alignment to map a match
     * back to its Disease.
     */
    private ArrayList<String> tagNames = new ArrayList<>();
    private ArrayList<String> tagInputs = new ArrayList<>();
    /**
     * Mirrors the tags shown in tagGroup: each add path in this class updates both, and onDelete
     * removes the entry. Its size decides whether the group or the blank hint is visible.
     */
    private ArrayList<String> selectedTags = new ArrayList<>();
    private ArrayList<String> searchResults;
    private CustomDialog loadingDialog;
    private TextView privateAllergyText;
    private TextView publicAllergyText;
    private LinearLayout contentLayout;
    /**
     * noResultHint holds the text of the last no-match row, and createInput holds the query that
     * produced it. The search click handler compares a tapped row with noResultHint to decide
     * whether to add createInput instead of the row text.
     */
    private String noResultHint;
    private String createInput;
    private ScrollView rootScrollView;
    private MainSickAdapter publicAdapter;
    private ArrayList<Disease> diseases;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_diagnose_result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initContent() uses the views bound in initViews2, so they must be bound by the time
        // super.onCreate returns. The listeners are attached last, after the initial tags are
        // already in place.
        initContent();
        initSearch();
        bindListeners();
    }

    @Override
    public void initViews2() {
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        tagGroup = (TagGroup) findViewById(R.id.allergic_taggroup_private);
        privateAllergyText = (TextView) findViewById(R.id.tv_allergy_private);
        publicAllergyText = (TextView) findViewById(R.id.tv_allergy_public);
        blankAllergyText = (TextView) findViewById(R.id.tv_blank_allergy);
        searchView = (SearchView) findViewById(R.id.search_view);
        searchResultList = (ListView) findViewById(R.id.sv_list);

        publicTagList = (ListView) findViewById(R.id.lv_taggroup_public);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        rootScrollView = (ScrollView) findViewById(R.id.sl_root_view);
    }

    private void initContent() {
        // The extra may be absent. A null or empty list shows the blank hint and hides the tag
        // group.
        ArrayList<String> resultList = getIntent().getStringArrayListExtra("resultList");
        titleBar.setTitleText("诊断结果");
        titleBar.setBtnLeft(R.mipmap.nav_back);
        titleBar.setBtnRight(R.mipmap.finish);
        blankAllergyText.setText("暂无诊断");
        privateAllergyText.setText("已选诊断");
        publicAllergyText.setText("高发疾病库");
        publicTagList.setVisibility(View.VISIBLE);
        if (resultList == null || resultList.size() == 0) {
            blankAllergyText.setVisibility(View.VISIBLE);
            tagGroup.setVisibility(View.GONE);
        } else {
            blankAllergyText.setVisibility(View.GONE);
            // The entries are copied into selectedTags before they are shown as tags, so later
            // deletes from the group find matching entries to remove.
            selectedTags.addAll(resultList);
            for (String item : selectedTags) {
                tagGroup.addTag(item);
            }
        }
        publicAdapter = new MainSickAdapter(this);
        publicTagList.setAdapter(publicAdapter);
        // The public list stays empty until the task finishes and onDiseasesLoaded hands it the
        // names.
        new LoadDiseaseTask().execute();

    }

    private void bindListeners() {

        titleBar.getBtnLeft().setOnClickListener(this);
        titleBar.getBtnRight().setOnClickListener(this);
        publicTagList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // publicAdapter is backed by tagNames, so the clicked item is a disease name.
                String clickItem = (String) publicAdapter.getItem(position);
                addSelectedDiagnosis(clickItem);
            }
        });

        tagGroup.setOnTagChangeListener(new TagGroup.OnTagChangeListener() {
            @Override
            public void onAppend(TagGroup tagGroup, String tag) {

            }

            @Override
            public void onDelete(TagGroup tagGroup, String tag) {
                // List.remove(Object) drops only the first equal entry. When the list becomes
                // empty, the blank hint replaces the group.
                selectedTags.remove(tag);
                if(selectedTags.size() ==0){
                    DiagnoseResultActivity.this.tagGroup.setVisibility(View.GONE);
                    blankAllergyText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTagChecked(TagGroup tagGroup, String tag) {

            }

            @Override
            public void onTagUnchecked(TagGroup tagGroup, String tag) {

            }
        });
    }

    /**
     * 添加选中的诊断
     */
    private void addSelectedDiagnosis(String clickItem) {
        // Strings already selected are ignored. A size of 1 after adding means the list was empty
        // until now. Example: with nothing selected, tapping "A" gives size 1, so the hint is
        // hidden and the group shown; tapping "B" next gives size 2 and leaves visibility
        // unchanged.
        if(!selectedTags.contains(clickItem)){
            selectedTags.add(clickItem);
            tagGroup.addTag(clickItem);
            if(selectedTags.size() ==1){
                blankAllergyText.setVisibility(View.GONE);
                tagGroup.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.title_btn_left:
                CommonUtils.hideKeyboard(searchView);
                finish();
                break;
            case R.id.title_btn_right:
                //确定跳转
                CommonUtils.hideKeyboard(searchView);
                intent = new Intent();
                // The selection goes back under the same "resultList" key that the activity reads
                // on start, so a caller can pass the returned list straight back in.
                intent.putStringArrayListExtra("resultList",selectedTags);
                setResult(4151,intent);
                finish();
                break;
            default:
                break;
        }
    }

    private void initSearch() {
        // The search list has its own adapter instance, so search results never replace the public
        // disease list.
        final MainSickAdapter searchListAdapter = new MainSickAdapter(this);
        searchResultList.setAdapter(searchListAdapter);
        //修改searchview样式
        styleSearchView(searchView);

        // 监听输入框变化
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling. All matching
                // happens in onQueryTextChange, on every keystroke.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // For non-empty text, the result list is shown and the main content is made
                // INVISIBLE, which keeps its layout space. Clearing the text restores the main
                // content.
                if (!TextUtils.isEmpty(newText)) {
                    searchResultList.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.INVISIBLE);
                    rootScrollView.setVisibility(View.INVISIBLE);
                    searchResults = new ArrayList<>();
                    searchResults.clear();

                    // 按名称匹配疾病
                    for (String tagName : tagNames) {
                        if (tagName != null && tagName.contains(newText)) {
                            searchResults.add(tagName);
                        }
                    }

                    // 按输入码匹配疾病
                    for (int index = 0; index < tagInputs.size(); index++) {
                        String tagInput = tagInputs.get(index);
                        if (tagInput.contains(newText)) {
                            //获取匹配的疾病名
                            Disease disease = diseases.get(index);
                            String tagName = disease.getNameByInput(tagInput);
                            if (tagName != null) {
                                searchResults.add(tagName);
                            }
                        }
                    }

                    // 无匹配结果时提示创建
                    if (searchResults == null || searchResults.size() == 0) {
                        noResultHint = "没有包含\"" + newText + "\"的诊断结果，点击创建";
                        createInput = newText;
                        searchResults.add(noResultHint);
                    }
                    searchListAdapter.setSearchResultList(searchResults);

                } else {
                    searchResultList.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    rootScrollView.setVisibility(View.VISIBLE);
                }
                return true;
            }

        });

        searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String tag = (String) searchListAdapter.getItem(position);
                // The duplicate check uses the tags currently in tagGroup, not selectedTags. For
                // the hint row it checks createInput rather than the hint text. Example: if
                // createInput is "x" and "x" is already a tag, nothing is added, but the results
                // still close.
                String[] oldTags = tagGroup.getTags();
                List<String> oldTagList = new ArrayList<>();
                for (String oldTag : oldTags) {
                    oldTagList.add(oldTag);
                }
                if (!oldTagList.contains(tag.equals(noResultHint) ? createInput : tag)) {
                    if (tag.equals(noResultHint)) {
                        tagGroup.addTag(createInput);
                        selectedTags.add(createInput);
                        // A child count of 1 after adding is taken to mean the first tag, so the
                        // blank hint is swapped for the group.
                        if (tagGroup.getChildCount() == 1) {
                            blankAllergyText.setVisibility(View.GONE);
                            tagGroup.setVisibility(View.VISIBLE);
                        }
                    } else {
                        tagGroup.addTag(tag);
                        selectedTags.add(tag);
                        if (tagGroup.getChildCount() == 1) {
                            blankAllergyText.setVisibility(View.GONE);
                            tagGroup.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Every click closes the results and restores the content, even when nothing was
                // added. The query text is left in the search box.
                searchResultList.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                rootScrollView.setVisibility(View.VISIBLE);
            }
        });

    }

    private void styleSearchView(SearchView searchView) {
        //展示搜索框
        searchView.setIconifiedByDefault(false);
        // 设置搜索框不显示箭头
        searchView.setSubmitButtonEnabled(false);
        //改变默认搜索框字体大小
        SearchView.SearchAutoComplete searchEditText = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        //更改搜索框放大镜图标
        ImageView iconImage = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        iconImage.setImageResource(R.mipmap.search);

        searchEditText.setTextColor(getResources().getColor(R.color.textcolor_light));
        searchEditText.setTextSize(13);
        //设置提示文字样式
        String text = "<font color = #8da0ad>搜索或创建诊断结果</font>";
        // Html.fromHtml turns the font tag into a styled hint, so the hint gets its own color.
        searchView.setQueryHint(Html.fromHtml(text));
    }

    /**
     * 加载可选疾病
     */
    private class LoadDiseaseTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created once and reused on later runs.
            if (loadingDialog == null) {
                loadingDialog = CustomDialog.createWaitDialog(DiagnoseResultActivity.this, "");
            }
            CustomDialog.showIfActive(loadingDialog);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // queryDiseases assigns the activity's diseases field from the background thread. The
            // search reaches diseases only through tagInputs indices, and tagInputs stays empty
            // until onDiseasesLoaded fills it, so diseases is read only after loading.
            return queryDiseases(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onDiseasesLoaded((Boolean) result);
        }


        protected void onDiseasesLoaded(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            CustomDialog.dismissIfActive(loadingDialog);

            if (aBoolean) {
                // Both lists are cleared first, so running the task again rebuilds them without
                // duplicates.
                tagNames.clear();
                tagInputs.clear();
                for (int i = 0; i < diseases.size(); i++) {
                    String tagName = diseases.get(i).getDiseaseName();
                    String tagInput = diseases.get(i).getDiseaseInput();
                    tagNames.add(tagName);
                    tagInputs.add(tagInput);
                }
                // The adapter receives tagNames itself, the same list the name search walks.
                publicAdapter.setSearchResultList(tagNames);
            }
        }


        protected Boolean queryDiseases(Object[] params) {
            DbManager instance = DbManager.getInstance(DiagnoseResultActivity.this);
            diseases = (ArrayList<Disease>) instance.getDiseases();
            // Always returns true, so onDiseasesLoaded always rebuilds the lists.
            return true;
        }
    }

}
