package pro.ixnolix.colesacom;

import android.net.Uri;
import android.support.v4.app.Fragment;

/**
 * The about screen. Activities that host it implement OnFragmentInteractionListener.
 */
public class AboutFragment extends Fragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
