/*
 * Parses two survey questions with Jackson, builds rows from SurveyListAdapter on a bare Activity,
 * and clicks their radio buttons and check boxes. It then checks three things. The adapter's
 * answer map holds the choice ids that stayed checked. isValidateAnswersList() turns true only
 * once both mandatory questions have an answer. A row built again shows the stored state.
 */
package com.ce.android.base.app.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ce.android.base.app.R;
import com.ce.sdk.domain.survey.Question;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Submitting a survey rests on the answers the choice rows put into SurveyListAdapter's map.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyAnswersTest {

    /**
     * Two mandatory questions. q1 is single choice, with s1 marked as the default. q2 is multiple
     * choice with m1, m2 and m3, in that order, so child index i is the i-th choice.
     */
    private static final String QUESTIONS = "["
            + "{\"questionId\":\"q1\",\"type\":\"SINGLE_CHOICE\",\"mandatory\":true,"
            + "\"questionDisplayInfos\":[{\"title\":\"How was it?\"}],\"choices\":["
            + "{\"choiceId\":\"s1\",\"isDefault\":true,\"choiceDisplayInfos\":[{\"title\":\"Good\"}]},"
            + "{\"choiceId\":\"s2\",\"choiceDisplayInfos\":[{\"title\":\"Bad\"}]}]},"
            + "{\"questionId\":\"q2\",\"type\":\"MULTIPLE_CHOICE\",\"mandatory\":true,"
            + "\"questionDisplayInfos\":[{\"title\":\"What did you eat?\"}],\"choices\":["
            + "{\"choiceId\":\"m1\",\"choiceDisplayInfos\":[{\"title\":\"Pizza\"}]},"
            + "{\"choiceId\":\"m2\",\"choiceDisplayInfos\":[{\"title\":\"Salad\"}]},"
            + "{\"choiceId\":\"m3\",\"choiceDisplayInfos\":[{\"title\":\"Soup\"}]}]}]";

    @Test
    public void checkedChoicesBecomeTheAnswers() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Question> questions = new ObjectMapper().readValue(QUESTIONS, new TypeReference<List<Question>>() {});
        SurveyListAdapter adapter = new SurveyListAdapter(activity, questions);
        LinearLayout parent = new LinearLayout(activity);

        RadioGroup radioGroup = adapter.getView(0, null, parent).findViewById(R.id.radioGroup);
        // The default choice s1 is checked as soon as the row is built, yet validation still fails
        // below because of q2.
        assertTrue(((RadioButton) radioGroup.getChildAt(0)).isChecked());
        // The multiple-choice question is still unanswered.
        assertFalse(adapter.isValidateAnswersList());

        ((RadioButton) radioGroup.getChildAt(1)).performClick();
        // Both buttons share one RadioGroup, so checking s2 unchecks s1.
        assertFalse(((RadioButton) radioGroup.getChildAt(0)).isChecked());

        // Clicks m1, then m3, then m1 again. The third click toggles m1 off, so only m3 remains
        // checked.
        LinearLayout boxes = adapter.getView(1, null, parent).findViewById(R.id.ll_check_box_container);
        ((CheckBox) boxes.getChildAt(0)).performClick();
        ((CheckBox) boxes.getChildAt(2)).performClick();
        ((CheckBox) boxes.getChildAt(0)).performClick();

        // q1 holds only s2, which shows that the radio click replaced the default instead of
        // adding to it.
        assertEquals(Collections.singletonList("s2"), adapter.getAnswerHashMap().get("q1").getChoiceIds());
        assertEquals(Arrays.asList("m3"), adapter.getAnswerHashMap().get("q2").getChoiceIds());
        assertTrue(adapter.isValidateAnswersList());

        // A row built again shows the stored answers.
        boxes = adapter.getView(1, null, parent).findViewById(R.id.ll_check_box_container);
        // Built with a null convertView, so the checked states come from the adapter's stored
        // answers and not from a reused view.
        assertFalse(((CheckBox) boxes.getChildAt(0)).isChecked());
        assertTrue(((CheckBox) boxes.getChildAt(2)).isChecked());
    }
}
