package com.echo.keepwatch.fragment

import android.net.Uri

/**
 * The top part of HomeActivity; only the listener that its host implements is known here.
 */
class HomeTopFragment {

    /**
     * The host activity implements this to receive a Uri from the fragment.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }
}
