/*
 * Shows PrintLayout entries as spinner-style text rows in a RecyclerView. Each row is labelled
 * with a localized string when its name is a known layout name, and with the raw name otherwise.
 * Tapping a row passes that row's PrintLayout to the PrintDialogContract through onLayoutSelected.
 * setItems swaps in a new list and redraws every row.
 */
package unnamed

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.edcontrols.R
import com.dradenia.model.networkapi.PrintLayout

class PrintLayoutAdapter(private var context : Context, private var iPrintView : PrintDialogContract, items: List<PrintLayout>) : RecyclerView.Adapter<PrintLayoutAdapter.LayoutViewHolder>() {

    private var items: List<PrintLayout> = ArrayList()

    init {
        this.items = items
    }

    /**
     * Stores the given list reference and redraws every row. Click handlers index into this field
     * when they fire, so they always use the current list.
     */
    fun setItems(items: List<PrintLayout>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: LayoutViewHolder, position: Int) {
        val name = items[position].name
        if (name != null) {
            when (name) {
                "detailed" -> {
                    // The "detailed" label depends on the module: "ticket" gets m_btn_det, and any
                    // other module gets m_txt_adt_detld.
                    holder.nameView.text = if (items[position].module == "ticket") context.resources.getString(R.string.m_btn_det) else context.resources.getString(R.string.m_txt_adt_detld)
                    return
                }
                "compact" -> {
                    holder.nameView.text = context.resources.getString(R.string.m_lbl_cmpct)
                    return
                }
                "standard" -> {
                    holder.nameView.text = context.resources.getString(R.string.m_txt_adt_std)
                    return
                }
                "excel" -> {
                    holder.nameView.text = context.resources.getString(R.string.m_btn_exl)
                    return
                }
            }
        }
        // Reached for a name not matched above, and also for a null name, which sets the text to
        // null.
        holder.nameView.text = items[position].name
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LayoutViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.custom_spinner_item, parent, false)
        return LayoutViewHolder(view)
    }

     inner class LayoutViewHolder(view: View) : RecyclerView.ViewHolder(view){
        val nameView: TextView = view.findViewById(R.id.custom_spinner_item_name)

        init {
            // The font is loaded from assets each time a holder is created.
            val tf: Typeface = Typeface.createFromAsset(view.context.assets, "Roboto-Regular.ttf")
            nameView.setTypeface(tf)
            // A holder without a current position reports NO_POSITION, so the tap is ignored
            // instead of indexing items with it.
            view.setOnClickListener(View.OnClickListener { if (adapterPosition != RecyclerView.NO_POSITION) iPrintView.onLayoutSelected(items[adapterPosition]) })
        }
    }
}
