/*
 * Binds two concession rows under Robolectric and checks their texts and switch states. It also
 * checks that the listener hears only changes the rider made, recorded here as id=checked strings.
 */
package via.rider.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tcl.lyon.R;
import via.rider.frontend.account.AccountField;

/**
 * The concession rows: what a row shows, and that only the rider's own switch taps are reported.
 */
@RunWith(RobolectricTestRunner.class)
public class ConcessionAdapterTest {

    @Test
    public void aRowShowsItsConcessionAndReportsOnlyTheRidersSwitchTaps() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> updates = new ArrayList<>();
        // Returns null because the listener type expects a return value; only the recorded string
        // matters.
        ConcessionAdapter adapter = new ConcessionAdapter((id, checked) -> {
            updates.add(id + "=" + checked);
            return null;
        });
        // Student is unchecked and editable; Senior is checked, not editable and has an empty
        // description.
        adapter.setConcessions(Arrays.asList(
                new AccountField("7", "Student", "Half price", false, true),
                new AccountField("8", "Senior", "", true, false)));
        FrameLayout parent = new FrameLayout(activity);

        RecyclerView.ViewHolder student = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder((ConcessionAdapter.ConcessionViewHolder) student, 0);
        assertEquals("Student", ((TextView) student.itemView.findViewById(R.id.tvConcessionDisplayName)).getText().toString());
        assertEquals("Half price", ((TextView) student.itemView.findViewById(R.id.tvConcessionDescription)).getText().toString());
        Switch toggle = student.itemView.findViewById(R.id.switchConcession);
        assertFalse(toggle.isChecked());
        // Pressing first makes the change look like a rider's tap. A checked change without it is
        // not expected to reach the listener.
        toggle.setPressed(true);
        toggle.setChecked(true);
        assertEquals(Arrays.asList("7=true"), updates);

        RecyclerView.ViewHolder senior = adapter.onCreateViewHolder(parent, 0);
        // Binding a checked row sets its switch without a press, and the count staying at one
        // below shows that change was not reported.
        adapter.onBindViewHolder((ConcessionAdapter.ConcessionViewHolder) senior, 1);
        Switch seniorToggle = senior.itemView.findViewById(R.id.switchConcession);
        assertTrue(seniorToggle.isChecked());
        assertFalse("not editable", seniorToggle.isClickable());
        // An empty description hides its text view instead of showing a blank line.
        assertEquals(View.GONE, senior.itemView.findViewById(R.id.tvConcessionDescription).getVisibility());
        assertEquals(1, updates.size());
    }
}
