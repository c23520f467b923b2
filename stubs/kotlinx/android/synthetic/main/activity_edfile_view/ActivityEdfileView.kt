// Generated code: the synthetic view properties that the Kotlin Android Extensions plugin (no
// longer part of Kotlin 1.9) made from res/layout/activity_edfile_view.xml for Activity receivers.
package kotlinx.android.synthetic.main.activity_edfile_view

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.dradenia.edcontrols.R

val Activity.file_view_toolbar: Toolbar get() = findViewById<Toolbar>(R.id.file_view_toolbar)!!
val Activity.layout_waiting_screen: RelativeLayout get() = findViewById<RelativeLayout>(R.id.layout_waiting_screen)!!
val Activity.layout_image_video: RelativeLayout get() = findViewById<RelativeLayout>(R.id.layout_image_video)!!
val Activity.imageview_file: ImageView get() = findViewById<ImageView>(R.id.imageview_file)!!
val Activity.not_downloaded_file: TextView get() = findViewById<TextView>(R.id.not_downloaded_file)!!
val Activity.layout_non_supported: LinearLayout get() = findViewById<LinearLayout>(R.id.layout_non_supported)!!
val Activity.image_view_non_supportedfile: ImageView get() = findViewById<ImageView>(R.id.image_view_non_supportedfile)!!
val Activity.textview_non_supported_file: TextView get() = findViewById<TextView>(R.id.textview_non_supported_file)!!
val Activity.docfile_uploaded: TextView get() = findViewById<TextView>(R.id.docfile_uploaded)!!
