/*
 * Shows a list of audit maps and hands taps back to a Listener set by the host. The host can set
 * linkedMaps and then call refreshMaps to redraw the list. Both listener calls get the list
 * itself, not a copy, so any change the listener makes to it shows once refreshMaps builds a new
 * adapter.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.edcontrols.R
import com.dradenia.model.audits.EDAuditMap

/**
 * Lists the maps linked to an audit. A tap on a map opens its tickets, the add button opens the
 * map picker; both are handed to the listener with the current list.
 */
class AuditAddedMapFragment : Fragment() {

    interface Listener {
        fun isMapsEditable(): Boolean
        fun onMapClicked(i: Int, list: ArrayList<EDAuditMap>)
        fun onAddMapsClicked(list: ArrayList<EDAuditMap>)
    }

    var listener: Listener? = null
    var linkedMaps: ArrayList<EDAuditMap>? = null
    private var recyclerView: RecyclerView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.audit_added_maps_layout, container, false)
        recyclerView = view.findViewById(R.id.audit_added_maps_layout_selectedMaps_recyclerView)
        recyclerView!!.layoutManager = LinearLayoutManager(activity)
        val addButton = view.findViewById<View>(R.id.audit_added_maps_layout_addDrawings_FloatingActionButton)
        // The add button shows only when a listener is already set here and reports the maps as
        // editable; with no listener yet, it stays hidden.
        addButton.visibility = if (listener?.isMapsEditable() == true) View.VISIBLE else View.GONE
        addButton.setOnClickListener { listener?.onAddMapsClicked(maps()) }
        refreshMaps()
        return view
    }

    /**
     * Creates and stores an empty list when none was set, so the adapter, the add button and later
     * additions all use linkedMaps.
     */
    private fun maps(): ArrayList<EDAuditMap> = linkedMaps ?: ArrayList<EDAuditMap>().also { linkedMaps = it }

    fun refreshMaps() {
        // Builds a new adapter on each call. Before onCreateView the view is null and the call
        // does nothing.
        recyclerView?.adapter = MapAdapter(maps())
    }

    private inner class MapAdapter(val maps: ArrayList<EDAuditMap>) : RecyclerView.Adapter<MapHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            MapHolder(LayoutInflater.from(parent.context).inflate(R.layout.audit_added_map_item, parent, false))

        override fun getItemCount() = maps.size

        override fun onBindViewHolder(holder: MapHolder, position: Int) {
            val map = maps[position]
            // The geomap entry shows a localized label in place of its stored name.
            holder.name.text = if (map.mapId == "EDGeomapMapID") getString(R.string.m_lbl_geomap) else map.mapName
            holder.group.text = map.groupName ?: ""
            // adapterPosition is read at tap time, not at bind time, so it gives the row's current
            // index.
            holder.itemView.setOnClickListener { listener?.onMapClicked(holder.adapterPosition, maps) }
        }
    }

    private class MapHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.audit_added_map_item_mapName_textView)
        val group: TextView = view.findViewById(R.id.audit_added_map_item_groupName_textView)
    }
}
