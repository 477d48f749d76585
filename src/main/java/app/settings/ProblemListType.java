/*
 * A Gson TypeToken subclass that fixes the generic type List<FAQActivity.Problems>, so Gson can
 * parse JSON into that list type.
 */
package app.settings;

import com.google.gson.reflect.TypeToken;
import com.cydalin.screen.recorder.module.settings.FAQActivity;

import java.util.List;

public class ProblemListType extends TypeToken<List<FAQActivity.Problems>> {
    public ProblemListType(FAQActivity faqActivity) {
    }
}
