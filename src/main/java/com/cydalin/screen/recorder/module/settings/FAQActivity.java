/*
 * Shows a localized FAQ as an expandable list. On an io thread, loadProblems reads the asset
 * problems.json, picks the JSON array for the device language, falls back to the "en" array, and
 * converts the result into Problems objects with Gson. The list is then passed to showProblems on
 * the main thread, which wraps it in a ProblemsAdapter for the ExpandableListView found in
 * initView. In that adapter each question is a group row with an arrow that follows its expanded
 * state. Each group has one child row that shows all of the answer paragraphs as a single text.
 */
package com.cydalin.screen.recorder.module.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.cydalin.common.mvp.BaseMvpActivity;
import com.cydalin.screen.recorder.R;

import app.core.common.mvp.BasePresenter;
import app.settings.ProblemListType;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;

public class FAQActivity extends BaseMvpActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_faq;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    /**
     * Assigned in initView, which has to run before showProblems sets an adapter on it.
     */
    public ExpandableListView problemsList;

    @Override
    public void initView() {
        problemsList = findViewById(R.id.elv_problems);
        // Removes the built-in group indicator, because getGroupView draws its own arrow.
        problemsList.setGroupIndicator(null);

        findViewById(R.id.iv_back).setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    public void initData() {
        loadProblems();
    }

    /**
     * One FAQ entry as Gson maps it from the JSON: the question text and its answer paragraphs.
     */
    public static class Problems {
        @SerializedName("question")
        public String question;

        @SerializedName("answer")
        public String[] answer;
    }

    /**
     * Each question is a group with exactly one child that holds all of its answers. Ids are
     * positions; they stay valid because the adapter never changes its list after construction.
     */
    public static class ProblemsAdapter extends BaseExpandableListAdapter {
        public List<Problems> problems;

        public ProblemsAdapter(List<Problems> problems) {
            this.problems = problems;
        }

        @Override
        public int getGroupCount() {
            return problems.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 1;
        }

        @Override
        public String getGroup(int groupPosition) {
            return problems.get(groupPosition).question;
        }

        @Override
        public String[] getChild(int groupPosition, int childPosition) {
            return problems.get(groupPosition).answer;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // The group position is enough as a child id because every group has exactly one
            // child.
            return groupPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            BaseViewHolder viewHolder;

            // Rows are recycled: a new view gets a BaseViewHolder stored as its tag, and a reused
            // view takes that holder back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_problems_header, parent, false);
                viewHolder = new BaseViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (BaseViewHolder) convertView.getTag();
            }

            // Hides the divider only on the first question, so dividers appear only between
            // questions.
            viewHolder.setGone(R.id.divider, groupPosition == 0);

            viewHolder.setText(R.id.tv_question, problems.get(groupPosition).question);

            // The arrow points down while the group is open and right while it is closed.
            if (isExpanded) {
                viewHolder.setImageResource(R.id.iv_arrow, R.drawable.ic_arrow_down);
            } else {
                viewHolder.setImageResource(R.id.iv_arrow, R.drawable.ic_arrow_right);
            }

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            BaseViewHolder viewHolder;

            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_problems_content, parent, false);
                viewHolder = new BaseViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (BaseViewHolder) convertView.getTag();
            }

            // childPosition is always 0 here, so getChild returns the whole answer array, which
            // joinAnswers turns into one string.
            viewHolder.setText(R.id.tv_answer, joinAnswers(getChild(groupPosition, childPosition)));
            return convertView;
        }

        /**
         * Joins paragraphs with a blank line between each pair and none after the last, so
         * {"a","b","c"} gives "a\n\nb\n\nc". A null array and an empty array both give an empty
         * string.
         */
        public final String joinAnswers(String[] answers) {
            if (answers == null) {
                return "";
            }

            int length = answers.length;
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < length; i++) {
                String s = answers[i];
                builder.append(s);
                if (i != length - 1) {
                    builder.append("\n\n");
                }
            }
            return builder.toString();
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Answer rows do not respond to being selected.
            return false;
        }
    }

    public ProblemsAdapter adapter;

    /**
     * Builds a new adapter each time it is called. loadProblems calls it on the main thread,
     * because it touches the list view.
     */
    public final void showProblems(List<Problems> problems) {
        adapter = new ProblemsAdapter(problems);
        problemsList.setAdapter(adapter);
    }

    /**
     * Reads and parses the asset on the io scheduler, then delivers the list on the main thread.
     * The try-with-resources block closes both streams as soon as parsing ends.
     */
    public final void loadProblems() {
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            JsonObject jsonObject;
            try (InputStream open = getAssets().open("problems.json");
                 InputStreamReader reader = new InputStreamReader(open)) {
                jsonObject = JsonParser.parseReader(reader).getAsJsonObject();
            }
            // Uses the default locale's language code as the key, so a device set to German reads
            // the "de" array. A missing or empty array falls back to "en".
            JsonArray asJsonArray = jsonObject.getAsJsonArray(Locale.getDefault().getLanguage());
            if (asJsonArray == null || asJsonArray.size() == 0) {
                asJsonArray = jsonObject.getAsJsonArray("en");
            }

            // ProblemListType supplies the Type that Gson targets, so the JSON array becomes a
            // list of Problems.
            List<Problems> problems = new Gson().fromJson(asJsonArray, new ProblemListType(this).getType());
            emitter.onNext(problems);
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(problems -> showProblems((List<Problems>) problems));
    }
}
