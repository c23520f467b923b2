/*
 * Sorts map subgroups into list sections keyed by the uppercased first letter of each map name,
 * with "#" holding names that start with anything other than a letter, and serves them to a
 * sectioned list adapter. mapItems is the working list drawn from mapGroups, full or filtered, and
 * sections is rebuilt from mapItems, so each change refills mapItems first, then calls
 * buildSections, then notifies. A tap on any part of a row passes that map to the listener's
 * selectMap and redraws. Search mode 2 filters by name, mode 3 filters by tag, and any other mode
 * restores the full list.
 */
package unnamed

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.dradenia.edcontrols.R
import com.dradenia.model.ticket.EDMapSubGroup
import java.util.Collections

class AlphabeticMapAdapter(
  val listener: AuditMapSearchFragment,
  val mapGroups: MutableList<EDMapSubGroup>?) : AdapterNotifier() {

  /**
   * Replaced as a whole on every rebuild; a position in this list is the section index the adapter
   * callbacks receive.
   */
  private var sections: ArrayList<MapSection> = ArrayList()
  /**
   * The groups currently shown, as a full or filtered subset of mapGroups; only this list feeds
   * buildSections.
   */
  private val mapItems: ArrayList<MapItem> = ArrayList()
  private var indentSections: Boolean = false

  /**
   * The order matters because sections are derived from mapItems. When mapGroups is null, a toast
   * appears, mapItems stays empty and no sections are built.
   */
  init {
    buildMapItems()
    sections = buildSections()
  }

  override fun onCreateHeaderViewHolder(parent: ViewGroup, vth: Int):
    SectionHeaderViewHolder =
      LayoutInflater.from(parent.context)
        .inflate(R.layout.audit_map_alphabetic_section_header, parent, false)
        .let { SectionHeaderViewHolder(it) }

  override fun onCreateItemViewHolder(parent: ViewGroup, vth: Int) =
    LayoutInflater.from(parent.context)
      .inflate(R.layout.audit_alphabetic_map_item, parent, false)
      .let { MapItemViewHolder(it) }

  override fun onCreateGhostViewHolder(parent: ViewGroup): AdapterNotifier.GhostHolder =
    LayoutInflater.from(parent.context)
      .inflate(R.layout.ghost_view, parent, false)
      .let { AdapterNotifier.GhostHolder(it) }

  override fun getSectionCount(): Int = sections.size

  /**
   * Requires a non-null mapGroups. It clears and refills that same list in place, so the change is
   * visible to anyone who holds the list.
   */
  fun replaceMapGroups(edMapSubGroupList: List<EDMapSubGroup>) {
    mapGroups!!.clear()
    mapGroups.addAll(edMapSubGroupList)
    buildMapItems()
    sections = buildSections()
    notifyDataChanged()
  }

  /**
   * The row count is the number of items that buildSections placed under this section's letter.
   */
  override fun getItemCount(section: Int): Int = sections[section].maps.size

  @SuppressLint("SetTextI18n")
  override fun onBindItemViewHolder(viewHolder: AdapterNotifier.ItemHolder, section: Int, row: Int, column: Int) {
    val audioMapSection = sections[section]
    val holder = viewHolder as MapItemViewHolder
    val map = audioMapSection.maps[row].group
    // bind the map name and group name to the item holder
    holder.mapNameView.text = map.edMapName
    // When the map name equals the localized geomap label, the second line repeats the map name
    // instead of a group name.
    if (map.edMapName == listener.resources.getString(R.string.m_lbl_geomap))
      holder.groupNameView.text = map.edMapName
    else
      holder.groupNameView.text = map.edGroupName
    // INVISIBLE keeps the icon's space in the layout, so unselected rows line up with selected
    // ones.
    if (map.isMapSelected) {
      holder.selectionIcon.visibility = View.VISIBLE
    } else {
      holder.selectionIcon.visibility = View.INVISIBLE
    }
    // All four tap targets call the same selection path, so a tap anywhere on the row selects this
    // map.
    holder.mapNameView.setOnClickListener { onMapNameClick(this, map, it) }
    holder.groupNameView.setOnClickListener { onGroupNameClick(this, map, it) }
    holder.selectionIcon.setOnClickListener { onSelectionIconClick(this, map, it) }
    holder.rootLayout.setOnClickListener { onRootClick(this, map, it) }
  }

  private fun onMapNameClick(
    adp: AlphabeticMapAdapter,
    map: EDMapSubGroup,
    it: View) {
    // notifyDataChanged rebinds every row, so each selection icon shows the isMapSelected value
    // that selectMap just set.
    adp.listener.selectMap(map)
    adp.notifyDataChanged()
  }

  private fun onGroupNameClick(
    adp: AlphabeticMapAdapter,
    map: EDMapSubGroup,
    it: View) {
    adp.listener.selectMap(map)
    adp.notifyDataChanged()
  }

  private fun onSelectionIconClick(
    adp: AlphabeticMapAdapter,
    map: EDMapSubGroup,
    it: View) {
    adp.listener.selectMap(map)
    adp.notifyDataChanged()
  }

  private fun onRootClick(
    adp: AlphabeticMapAdapter,
    map: EDMapSubGroup,
    it: View) {
    adp.listener.selectMap(map)
    adp.notifyDataChanged()
  }

  override fun onBindHeaderViewHolder(
    viewHolder: AdapterNotifier.HeaderHolder,
    section: Int,
    vth: Int
  ) {
    val audioMapSection = sections[section]
    val holder = viewHolder as SectionHeaderViewHolder
    if (indentSections) {
      holder.itemView.setBackgroundColor(0x55FFFFFF.toInt())
      // The indent grows with the section index, two spaces per step: section 3 gets 6 spaces
      // before its title.
      holder.headerView.text = "${buildIndent(section * 2)}${audioMapSection.title!!}"
    } else
      holder.headerView.text = audioMapSection.title
  }

  override fun hasGhostItem(section: Int) = false

  override fun hasSectionHeader(section: Int) = true

  /**
   * On a null mapGroups, mapItems is left as it was and setResultsVisible is not called; only the
   * toast appears.
   */
  private fun buildMapItems() {
    if (this.mapGroups != null) {
      mapItems.clear()
      for (map in mapGroups) {
        val mapItem = MapItem(map)
        mapItems.add(mapItem)
      }
      listener.setResultsVisible(!mapItems.isEmpty())
    } else {
      Toast.makeText(listener.context, "No maps are available", Toast.LENGTH_LONG).show()
    }
  }

  /**
   * Each title is checked against every item. A name that starts with a letter matches the section
   * with that letter, ignoring case, and any other name goes to "#". For example, "bridge",
   * "Basement" and "3rd floor" give "#" with "3rd floor" and "B" with the other two. Every
   * edMapName must be non-empty, because its first character is read.
   */
  private fun buildSections(): ArrayList<MapSection> {
    val allSections = ArrayList<MapSection>()
    val allSectionTitles = collectSectionTitles()
    for (sectionTitle in allSectionTitles) {
      val section = MapSection().apply {
        title = sectionTitle
      }
      for (item in mapItems) {
        if(Character.isLetter(item.group.edMapName[0])) {
          if (item.group.edMapName[0].toString().equals(section.title!!, true)) {
            section.maps.add(item)
          }
        } else {
          if(section.title == "#") {
            section.maps.add(item)
          }
        }

      }

      allSections.add(section)
    }

    return allSections
  }

  /**
   * The HashSet removes duplicate letters, and natural String order puts "#" before "A" through
   * "Z".
   */
  private fun collectSectionTitles(): List<String> {
    val allSectionTitles = HashSet<String>()
    for (item in mapItems) {
      if(Character.isLetter(item.group.edMapName[0])) {
        allSectionTitles.add(item.group.edMapName[0].toUpperCase().toString())
      } else {
        allSectionTitles.add("#")
      }
    }
    val sortedTitles = ArrayList(allSectionTitles)
    Collections.sort(sortedTitles)
    return sortedTitles
  }

  /**
   * A level of zero or less returns an empty string.
   */
  private fun buildIndent(level: Int): String {
    val builder = StringBuilder()
    if (level > 0) {
      for (i in 0 until level) {
        builder.append(' ')
      }
    }
    return builder.toString()
  }

  /**
   * The bold condensed font is loaded from assets each time a holder is made, which needs the
   * listener to have a context.
   */
  inner class SectionHeaderViewHolder(itemView: View) : AdapterNotifier.HeaderHolder(itemView) {
    val headerView = itemView.findViewById(R.id.audit_map_alphabetic_section_header_textView) as TextView

    init {
      applyTypeface(itemView)
    }

    private fun applyTypeface(view: View?) {
      if (view != null) {
        val typeFace = Typeface.createFromAsset(listener.context!!.assets, "Roboto-BoldCondensed.ttf")
        headerView.typeface = typeFace
      }
    }
  }

  inner class MapItemViewHolder(itemView: View) : AdapterNotifier.ItemHolder(itemView) {
    val groupNameView: TextView = itemView.findViewById(R.id.audit_alphabetic_map_item_groupName_textView) as TextView
    val mapNameView: TextView = itemView.findViewById(R.id.audit_alphabetic_map_item_mapName_textView) as TextView
    val selectionIcon: ImageView = itemView.findViewById(R.id.audit_alphabetic_map_item_mapSelection_imageView) as ImageView
    val rootLayout: RelativeLayout = itemView.findViewById(R.id.audit_alphabetic_map_item_root_layout) as RelativeLayout

    init {
      applyTypefaces(itemView)
    }

    /**
     * Group names use the regular font and map names use the medium font, both loaded again for
     * every holder.
     */
    private fun applyTypefaces(view: View?) {
      if (view != null) {
        val typeFaceRegular = Typeface.createFromAsset(listener.context!!.assets, "Roboto-Regular.ttf")
        val typeFaceMedium = Typeface.createFromAsset(listener.context!!.assets, "Roboto-Medium.ttf")
        groupNameView.typeface = typeFaceRegular
        mapNameView.typeface = typeFaceMedium
      }
    }
  }

  inner class MapSection {
    var title: String? = null
    val maps = ArrayList<MapItem>()
  }

  inner class MapItem(val group: EDMapSubGroup)

  /**
   * Any caseMode other than 2 or 3, whatever the query, rebuilds the full unfiltered list.
   */
  fun applySearch(query: String, caseMode: Int) {
    when (caseMode) {
      2 -> filterByName(query)
      3 -> filterByTag(query)
      else -> {
        buildMapItems()
        sections = buildSections()
        notifyItemsChanged()
      }
    }

  }

  /**
   * A group is kept if any of its tags contains the query, ignoring case. The break stops at the
   * first matching tag, so each group is added at most once. An empty query restores the full
   * list.
   */
  private fun filterByTag(query: String) {
    if (query.isNotEmpty()) {
      mapItems.clear()
      for (item in mapGroups!!) {
        for (tag in item.mapTagsList) {
          if (tag.toLowerCase().contains(query.toLowerCase())) {
            mapItems.add(MapItem(item))
            break
          }
        }
      }
      listener.setResultsVisible(!mapItems.isEmpty())
    } else {
      buildMapItems()
    }
    sections = buildSections()

    notifyItemsChanged()
  }

  /**
   * The match is a case-insensitive substring test on the map name. For example, "lob" matches
   * "Main Lobby". An empty query restores the full list.
   */
  private fun filterByName(query: String) {
    if (query.isNotEmpty()) {
      mapItems.clear()
      for (item in mapGroups!!) {
        if (item.edMapName.toLowerCase().contains(query.toLowerCase()))
          mapItems.add(MapItem(item))
      }
      listener.setResultsVisible(!mapItems.isEmpty())
    } else {
      buildMapItems()
    }
    sections = buildSections()

    notifyItemsChanged()
  }
}
