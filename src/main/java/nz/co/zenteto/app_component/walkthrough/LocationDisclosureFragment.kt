/*
 * A fragment that shows the location disclosure layout and forwards taps on its agree and cancel
 * buttons to the hosting activity. The listener is taken from the host in onAttach, which runs
 * before onViewCreated wires the buttons.
 */
package nz.co.zenteto.app_component.walkthrough

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import nz.co.zenteto.R

class LocationDisclosureFragment : Fragment() {

    private var listener: LocationDisclosureListener? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.bt_agree).setOnClickListener {
            listener?.onAgree()
        }

        requireView().findViewById<Button>(R.id.bt_cancel).setOnClickListener {
            listener?.onCancel()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_location_permission, container, false)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if the hosting activity does not implement LocationDisclosureListener,
        // so any activity that adds this fragment has to implement it.
        this.listener = activity as LocationDisclosureListener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
