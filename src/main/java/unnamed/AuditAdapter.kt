/*
 * Binds audit list items that show either audit maps or attachments. The item count follows
 * auditMaps when it is set and falls back to attachments otherwise. Binding first fills the name
 * and image from the map: a geomap placeholder, a bitmap already in memory, a tile file on disk,
 * or an attachment stored in the database document. If attachments are set, binding then replaces
 * the image with a resized photo and hides the name. A click copies the attachments into the
 * shared AttachmentStore list before passing the position to the listener.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dradenia.edcontrols.R
import com.dradenia.model.EDAttachment
import com.dradenia.model.audits.EDAuditMap

import java.io.File
import java.io.FileNotFoundException

internal class AuditAdapter(private var context: Context?, private var clickListener: ClickEvents.AttachmentListener, private var auditMaps: List<EDAuditMap>?, private var attachments: List<EDAttachment>?) : RecyclerView.Adapter<AuditAdapter.MapViewHolder>() {
	
	/**
	 * When both lists are set, the count comes from auditMaps, while binding still indexes
	 * attachments at the same position.
	 */
	override fun getItemCount(): Int{
		return if(auditMaps === null){
			attachments?.size ?: 0
		}else{
			auditMaps?.size ?: 0
		}
	}
	
	fun notifyItemClick(position: Int) {
		
		// Clearing and then refilling the shared store before the callback lets the listener read
		// exactly this adapter's attachments, in adapter order, so the position indexes into that
		// list.
		AttachmentStore.attachmentList.clear()
		AttachmentStore.attachmentList.addAll(attachments as ArrayList<EDAttachment>)
		clickListener!!.onItemClick(position)
		
	}
	
	inner class MapViewHolder(view: View) : RecyclerView.ViewHolder(view) {
		
		internal val nameView: TextView
		internal val imageView: ImageView
		
		init {
			nameView = view.findViewById(R.id.audit_map_list_item_textView_mapName)
			imageView = view.findViewById(R.id.audit_map_list_item_imageView_map)
			
			// With no attachments, a click shows a no-permission snackbar, so a list of maps only
			// never reaches notifyItemClick.
			view.setOnClickListener { view ->
				
				if (attachments === null) {
					AppUtils.getInstance().showSnackbarCompact(imageView, view.resources.getString(R.string.m_inf_no_permission))
				} else {
					notifyItemClick(adapterPosition)
				}
				
			}
		}
		
	}
	
	override fun onBindViewHolder(holder: MapViewHolder, position: Int) {
		
		if (auditMaps != null) {
			
			val editableAudit = auditMaps!![position]
			
			// If mapId is geomapmapid, then display the geomap name and image
			if (editableAudit.mapId.equals("EDGeomapMapID", ignoreCase = true)) {
				
				holder.nameView.text = context!!.resources.getString(R.string.m_lbl_geomap)
				holder.imageView.setImageDrawable(context!!.resources.getDrawable(R.drawable.geomap_default_icon))
				
			} else {
				
				holder.nameView.text = editableAudit.mapName
				
				// Try to load image bitmap
				if (editableAudit.mapBitmap != null) {
					holder.imageView.setImageBitmap(editableAudit.mapBitmap)
				} else {
					
					// Default options, so the tile is decoded at full size.
					val opts = BitmapFactory.Options()
					
					// A missing file falls back to the database document; any other exception is
					// swallowed, and the holder keeps whatever image it already had.
					try {
						
						// Try to load from file
						val imageDir = File(AppUtils.getInstance().getTileViewImagesDir(), "/" + AppConfig.getInstance().getDatabaseManager().getName() + "/" + editableAudit.mapId)
						// The first tile, tiles_0_0x0.png, is used as the thumbnail, taken from
						// the folder for the database name and the mapId under the tile images
						// directory.
						val fileInputStream = FileStreams.openFileStream(File(imageDir, "tiles_0_0x0.png"))
						// use closes the stream even if decoding throws.
						val smallBitmap = fileInputStream.use { BitmapFactory.decodeStream(it, null, opts) }
						
						holder.imageView.setImageBitmap(smallBitmap)
						
					} catch (e: FileNotFoundException) {
						
						// Try to load from document
						val att = AppConfig.getInstance().getDatabaseManager().getDatabase().getDocument(editableAudit.mapId).currentRevision?.getAttachment("tiles_0_0x0.png")
						// Decoding happens only when the map document has the attachment with content.
						if (att?.content != null) {
							
							val att = AppConfig.getInstance().getDatabaseManager().getDatabase().getDocument(editableAudit.mapId).currentRevision.getAttachment("tiles_0_0x0.png")
							// The content is decoded with a fresh set of default options.
							val mapImage = BitmapFactory.decodeStream(att!!.content, null, BitmapFactory.Options())
							holder.imageView.setImageBitmap(mapImage)
							
						}
						
					} catch (e: Exception) {
						
					}
					
				}
				
			}
			
		}
		
		if (attachments != null) {
			
			// The target size is taken from the image view's layout params rather than from its
			// measured size.
			val size = ImageResizer.ImageSize(holder.imageView.layoutParams.width, holder.imageView.layoutParams.height)
			
			// The resize runs asynchronously, and the callback puts the bitmap into this holder
			// when it is ready.
			ImageResizer().resizeAsyncWithCallback(this.attachments!![position].photoBitmap, size, object : ImageResizer.ResizeCallback {
				override fun onBitmapReady(bitmap: Bitmap) = holder.imageView.setImageBitmap(bitmap)
			})
			
			// Attachment rows show only the image, so the name view is removed from the layout.
			holder.nameView.visibility = View.GONE
			
		}
		
	}
	
	override fun onCreateViewHolder(viewGroup: ViewGroup, ix: Int): MapViewHolder {
		
		// attachToRoot is false because the RecyclerView attaches the item view itself.
		val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.audit_map_list_item, viewGroup, false)
		
		return MapViewHolder(v)
		
	}
	
}
