/*
 * Shows a confirmation dialog whose message is a string resource id passed in arguments, and
 * reports only the positive choice to a host that implements the listener interface. newInstance
 * stores the id, onCreateDialog reads it back to build the AlertDialog, and onAttach and onDetach
 * set and clear the listener around the fragment's attachment.
 */
package tfe.mobilesoft.history.illuminati.dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.DialogFragment
import tfe.mobilesoft.history.illuminati.R

class YesNoDialogFragment : AppCompatDialogFragment() {

    private var mListener: IOnYesNoDialogFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.alert_dialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Read from the "title" key that newInstance writes, then shown as the dialog's message
        // rather than as a title.
        val title = arguments?.getInt("title")

        return AlertDialog.Builder(requireContext(), R.style.alert_dialog)
                .setMessage(title!!)
                .setPositiveButton(R.string.ok) { _, _ ->
                    mListener?.onClickYes()
                    dismiss()
                }
                .setNegativeButton(R.string.cancel) { _, _ ->
                    dismiss()
                }
                .create()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.attributes?.run {
            windowAnimations = R.style.alert_dialog
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host context that does not implement the interface leaves mListener null, so the
        // positive button then only dismisses.
        if (context is IOnYesNoDialogFragmentInteractionListener) {
            mListener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    interface IOnYesNoDialogFragmentInteractionListener {
        fun onClickYes()
    }

    companion object {

        fun newInstance(title: Int): YesNoDialogFragment {
            val fragment = YesNoDialogFragment()
            val bundle = Bundle()
            bundle.putInt("title", title)
            fragment.arguments = bundle
            return fragment
        }
    }
}
