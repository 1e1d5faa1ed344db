package via.rider.fragments;

import androidx.fragment.app.Fragment;

/**
 * A fragment of the start screen (HomeActivity).
 */
public class HomeFragment extends Fragment {
}
