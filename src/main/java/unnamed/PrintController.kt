/*
 * Builds print and export requests for a print dialog and sends them through the API, for tickets
 * or audits depending on printType. On construction it collects contacts from the project
 * participants. loadLayoutsFromServer fetches custom layouts and splits them into ticketLayouts
 * and auditLayouts. prepareLayoutOptions then converts their server options into full option maps
 * on a background coroutine, adds the built-in compact or standard, detailed, excel and plugin
 * entries, and hands the list to the view. printSelectedLayout reads the view's current layout and
 * recipients and makes an Excel, plugin or regular print call; it relies on the excel layout
 * sitting at index 2, so layouts must be prepared first.
 */
package unnamed

import com.dradenia.model.UserContactInfoModel
import com.dradenia.model.networkapi.PrintLayout
import com.dradenia.model.networkapi.PrintLayoutApiResponse
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import retrofit.RetrofitError
import java.sql.Timestamp
import java.util.Date
import java.util.Locale

class PrintController
constructor(iPrintView: PrintDialogContract, printType: String) : PrintContract {

 // Contacts offered to the dialog, filled from project participants at construction and by
 // addContact; each new entry is also passed to TicketRepository.
 val contacts = ArrayList<UserContactInfoModel>()
 // Custom ticket layouts from the server, later preceded by the built-in ones; once prepared,
 // index 2 holds the excel layout.
 private var ticketLayouts = ArrayList<PrintLayout>()
 private var auditLayouts = ArrayList<PrintLayout>()
 // True only for users with full access; it is copied into every timeLineComment option, so it
 // must be set before any options are built.
 var canEdit = false

 // Kotlin runs initializers in textual order, so this block runs before view and printType below
 // are assigned, and code called from here must not read them.
 init {
  loadContactEmails()
  if (SessionManager.getInstance().hasFullAccess()) {
      canEdit = true
  }
 }

 private var view: PrintDialogContract = iPrintView
 private var printType: String = printType

 override fun getTicketLayoutList(): List<PrintLayout> {
  return ticketLayouts
 }

 override fun getAuditLayoutList(): List<PrintLayout> {
  return auditLayouts
 }

 val contactEmails: List<String>
  get() {
   val strings = ArrayList<String>()
   for (s in contacts) {
    strings.add(s.email)
   }
   return strings
  }

 override fun getContacts(): List<UserContactInfoModel> {
  return contacts
 }

 private fun loadContactEmails() {

  // Any failure, such as participants not being a HashMap, is swallowed, leaving contacts with
  // whatever was added before it.
  try {
   val emails = AppHelper.getInstance().extractEmails(AppConfig.getInstance().getCurrentProject().getParticipants() as HashMap<String, Any>)

   //strip out any existing items
   //trim down domains and addresses

   for (k in emails) {
    // Skips addresses already present, the placeholder n/a in any letter case, empty strings and
    // anything without an @.
    if (!contactEmails.contains(k) && !k.equals("n/a", ignoreCase = true) && k.length != 0 && k.contains("@")) {
     val contact = UserContactInfoModel()

     contact.email = k.toLowerCase()

     val existing = k.indexOf("@")
     // The lowercased text before the first @ becomes the display name, so for an entry starting
     // Ab.Cd@ the name is ab.cd.
     contact.name = k.substring(0, existing).toLowerCase()
     contacts.add(contact)
     TicketRepository.getInstance().addContact(contact)
    }
   }
  } catch (e: Exception) {
   //ignore errors
  }

 }

 // Collects the fields shared by audit prints: project, language, user, time, recipients, a
 // filename from the audited document's name and the audit id list.
 private fun createBaseOptions(): HashMap<String, Any> {
  val options = HashMap<String, Any>()

  //base options
  options["project"] = AppConfig.getInstance().getCurrentProject().getProjectId()
  options["language"] = Locale.getDefault().language
  options["user"] = SessionManager.getInstance().currentUser!!.userId
  options["time"] = currentTimeString()
  options["to"] = view.toEmails
  options["cc"] = view.ccEmails

  // itemIds is read as one document id here; its name property must be a String and gives the
  // filename, so a document named Site yields Site_report.
  val doc = AppConfig.getInstance().getCurrentProject().getDatabase().getDocument(view.itemIds as String)
  doc.properties.get("name")
  val filename = doc.properties.get("name") as String
  options["filename"] = filename + "_report"
  // A single id becomes a one-item list, a list passes through unchanged, and anything else gives
  // an empty list.
  val audits = when (view.itemIds) {
   is String -> arrayListOf(view.itemIds as String)
   is List<*> -> view.itemIds as List<*>
   else -> ArrayList<Any>()
  }
  options["audits"] = audits

  return options
 }

 // Collects the fields shared by ticket prints; unlike the audit version it takes the filename
 // from the project name and adds the sort order and the open ticket count.
 private fun createTicketBaseOptions(): HashMap<String, Any> {
  val options = HashMap<String, Any>()

  //base options
  options["project"] = AppConfig.getInstance().getCurrentProject().getProjectId()
  options["language"] = Locale.getDefault().language
  options["user"] = SessionManager.getInstance().currentUser!!.userId
  options["time"] = currentTimeString()
  options["to"] = view.toEmails
  options["cc"] = view.ccEmails
  options["filename"] = AppConfig.getInstance().getCurrentProject().getPresenter().getProjectName() + "_ticket_report"
  options["sortBy"] = view.sortBy
  options["ticketCount"] = DocumentRepository.getInstance().countOpenTickets()

  val tickets = when (view.itemIds) {
   is String -> arrayListOf(view.itemIds as String)
   is List<*> -> view.itemIds as List<*>
   else -> ArrayList<Any>()
  }
  options["tickets"] = tickets

  return options
 }


 /**
  * This option should have ALL options in here
  *
  * @return options map
  */
 private fun createDetailedPrintOptions(): HashMap<String, Any> {

  //start with the base options
  val options = HashMap<String, Any>()
  // Base fields are copied first so the flags below overwrite any shared key.
  options.putAll(createBaseOptions())

  //now the "unique" options to the service
  options["frontPage"] = true
  options["mapPrint"] = true
  options["timeLine"] = true
  options["dueDate"] = true
  options["responsible"] = true
  options["attachments"] = true
  options["timeLineComment"] = canEdit

  //now tickets
  options["ticketPrint"] = true
  options["auditPrint"] = true

  options["informed"] = true

  // Nested settings describing each ticket printed inside the audit report.
  val ticketOptions = HashMap<String, Any>()
  ticketOptions["frontPage"] = false
  ticketOptions["timeLine"] = false

  ticketOptions["dueDate"] = true
  ticketOptions["responsible"] = false
  ticketOptions["attachments"] = false
  ticketOptions["timelineComment"] = canEdit
  ticketOptions["description"] = true

  ticketOptions["picture"] = true
  ticketOptions["pictureType"] = "1-picture"
  ticketOptions["pictureSize"] = "small"
  ticketOptions["locationMap"] = true
  ticketOptions["startDate"] = true
  ticketOptions["consultedInformed"] = false
  ticketOptions["mapPrint"] = true
  options["ticketOptions"] = ticketOptions

  return options
 }

 // Holds only flags, with no project or recipient fields; createDefaultLayouts merges it over the
 // audit base options.
 private fun createStandardPrintOptions(): HashMap<String, Any> {
  val options = HashMap<String, Any>()
  options["frontPage"] = true
  options["mapPrint"] = true
  options["timeLine"] = false
  options["dueDate"] = true

  options["responsible"] = true
  options["attachments"] = false
  options["timeLineComment"] = canEdit
  options["ticketPrint"] = false
  options["auditPrint"] = true
  options["informed"] = true


  // Every ticket flag is off, matching ticketPrint being false above.
  val ticketOptions = HashMap<String, Any>()
  ticketOptions["frontPage"] = false
  ticketOptions["mapPrint"] = false
  ticketOptions["description"] = false
  ticketOptions["picture"] = false
  ticketOptions["locationMap"] = false
  ticketOptions["startDate"] = false
  ticketOptions["dueDate"] = false
  ticketOptions["timeLine"] = false
  ticketOptions["responsible"] = false
  ticketOptions["consultedInformed"] = false
  ticketOptions["attachments"] = false
  options["ticketOptions"] = ticketOptions

  return options
 }


 /**
  * Valid for tickets
  *
  * @return options map
  */
 private fun createCompactTicketOptions(): HashMap<String, Any> {

  // Flat ticket flags without base fields; they are merged over the ticket base for the compact
  // default layout, and reused as the nested ticketOptions of an audit whose ticket layout is
  // compact.
  val options = HashMap<String, Any>()

  //now the "unique" options to the service
  options["frontPage"] = true
  options["mapPrint"] = true
  options["timeLine"] = false
  options["dueDate"] = true

  options["responsible"] = false
  options["attachments"] = false
  options["timeLineComment"] = canEdit


  //now tickets
  options["ticketPrint"] = true

  options["description"] = true
  options["picture"] = true
  options["pictureType"] = "1-picture"
  options["pictureSize"] = "small"
  options["locationMap"] = true
  options["startDate"] = true

  options["consultedInformed"] = false
  return options
 }


 private fun createAllPicturesTicketOptions(): HashMap<String, Any> {

  val options = HashMap<String, Any>()
  // Unlike the compact builder, this already includes the ticket base fields, so when it is reused
  // as nested ticketOptions those fields come along too.
  options.putAll(createTicketBaseOptions())

  //now the "unique" options to the service
  options["frontPage"] = true
  options["mapPrint"] = true
  options["timeLine"] = true
  options["dueDate"] = true

  options["responsible"] = true
  options["attachments"] = true
  options["timeLineComment"] = canEdit
  options["ticketPrint"] = true


  options["description"] = true
  options["picture"] = true
  // Differs from compact mainly in printing all pictures and in enabling timeline, responsible and
  // attachments.
  options["pictureType"] = "all-pictures"
  options["pictureSize"] = "small"
  options["locationMap"] = true
  options["startDate"] = true
  options["consultedInformed"] = false
  return options
 }


 private fun createExcelOptions(): HashMap<String, Any> {

  // The export endpoint takes different keys from the print endpoints: one mailto address, mailcc,
  // full_export, and ids under ticket_ids or audit_ids.
  val payload = HashMap<String, Any>()
  // Needs at least one To address, since only the first one is sent.
  payload["mailto"] = view.toEmails[0]
  payload["mailcc"] = view.ccEmails
  payload["full_export"] = false
  payload["time"] = currentTimeString()

  if (printType == "ticket") {
   payload["filename"] = AppConfig.getInstance().getCurrentProject().getPresenter().getProjectName() + "_ticket_report"
   payload["sortBy"] = view.sortBy
   payload["sortOrder"] = view.sortOrder

   val tickets = when (view.itemIds) {
    is String -> arrayListOf(view.itemIds as String)
    is List<*> -> view.itemIds as List<*>
    else -> ArrayList<Any>()
   }
   payload["ticket_ids"] = tickets

  } else {
   // Like createBaseOptions, audit exports take the filename from itemIds read as a single
   // document id.
   val doc = AppConfig.getInstance().getCurrentProject().getDatabase().getDocument(view.itemIds as String)
   doc.properties.get("name")
   val filename = doc.properties.get("name") as String
   payload["filename"] = filename + "_report"
   val audits = when (view.itemIds) {
    is String -> arrayListOf(view.itemIds as String)
    is List<*> -> view.itemIds as List<*>
    else -> ArrayList<Any>()
   }
   payload["audit_ids"] = audits
  }


  return payload
 }


 /**
  * Turns the simple options of a server ticket layout into full ticket print options.
  */
 private fun buildSimpleOptions(simpleOptions: Map<String, Any?>): HashMap<String, Any> {
  // Server keys are renamed on the way: coverSheet becomes frontPage, drawings becomes mapPrint
  // and timeline becomes timeLine; any key that is absent ends up false.
  val base = HashMap<String, Any>()

  base.putAll(createTicketBaseOptions())
  // A value that is present but not a Boolean throws ClassCastException; prepareLayoutOptions
  // catches it and leaves that layout with its server options.
  base["frontPage"] = if (null != simpleOptions["coverSheet"]) simpleOptions["coverSheet"] as Boolean else false
  base["mapPrint"] = if (null != simpleOptions["drawings"]) simpleOptions["drawings"] as Boolean else false
  base["timeLine"] = if (null != simpleOptions["timeline"]) simpleOptions["timeline"] as Boolean else false
  base["dueDate"] = if (null != simpleOptions["dueDate"]) simpleOptions["dueDate"] as Boolean else false
  base["responsible"] = if (null != simpleOptions["responsible"]) simpleOptions["responsible"] as Boolean else false
  base["attachments"] = if (null != simpleOptions["attachments"]) simpleOptions["attachments"] as Boolean else false
  base["timeLineComment"] = canEdit
  base["startDate"] = if (null != simpleOptions["startDate"]) simpleOptions["startDate"] as Boolean else false
  // Always true, because a ticket layout always prints tickets.
  base["ticketPrint"] = true
  base["consultedInformed"] = if (null != simpleOptions["consultedInformed"]) simpleOptions["consultedInformed"] as Boolean else false
  base["description"] = if (null != simpleOptions["description"]) simpleOptions["description"] as Boolean else false
  base["locationMap"] = if (null != simpleOptions["locationMap"]) simpleOptions["locationMap"] as Boolean else false
  // The picture setting is a nested map with enabled, pictureType and pictureSize; when it is
  // absent, picture is off and both strings are empty.
  val tickettype = simpleOptions["picture"] as Map<String, Any>?
  if (null != tickettype) {
   base["picture"] = tickettype["enabled"] as Boolean? ?: false
   base["pictureType"] = tickettype["pictureType"] as String? ?: ""
   base["pictureSize"] = tickettype["pictureSize"] as String? ?: ""
  } else {
   base["picture"] = false
   base["pictureType"] = ""
   base["pictureSize"] = ""
  }

  return base
 }


 /**
  * Turns the simple options of a server audit layout into full print options,
  * including the options for the tickets printed with the audit.
  */
 private fun buildPrintOptions(simpleOptions: Map<String, Any?>): HashMap<String, Any> {
  // Audit layouts start from the audit base fields and use the same key renaming as
  // buildSimpleOptions, with tickets mapped to ticketPrint.
  val base = HashMap<String, Any>()

  base.putAll(createBaseOptions())
  base["frontPage"] = if (null != simpleOptions["coverSheet"]) simpleOptions["coverSheet"] as Boolean else false
  base["mapPrint"] = if (null != simpleOptions["drawings"]) simpleOptions["drawings"] as Boolean else false
  base["timeLine"] = if (null != simpleOptions["timeline"]) simpleOptions["timeline"] as Boolean else false
  base["dueDate"] = if (null != simpleOptions["dueDate"]) simpleOptions["dueDate"] as Boolean else false
  base["responsible"] = if (null != simpleOptions["responsible"]) simpleOptions["responsible"] as Boolean else false
  base["attachments"] = if (null != simpleOptions["attachments"]) simpleOptions["attachments"] as Boolean else false
  base["timeLineComment"] = canEdit
  base["ticketPrint"] = if (null != simpleOptions["tickets"]) simpleOptions["tickets"] as Boolean else false
  base["auditPrint"] = true
  base["informed"] = if (null != simpleOptions["informed"]) simpleOptions["informed"] as Boolean else false

  val ticketOptions = HashMap<String, Any>()
  // Without a ticket layout id, only the drawing is printed for each ticket and every other ticket
  // flag is off.
  if (simpleOptions["ticketLayoutId"] == null) {
   ticketOptions["frontPage"] = false
   ticketOptions["mapPrint"] = true
   ticketOptions["description"] = false
   ticketOptions["locationMap"] = false
   ticketOptions["startDate"] = false
   ticketOptions["dueDate"] = false
   ticketOptions["responsible"] = false
   ticketOptions["consultedInformed"] = false
   ticketOptions["attachments"] = false
   ticketOptions["timeLine"] = false
   ticketOptions["timeLineComment"] = false
   ticketOptions["picture"] = false
   base["ticketOptions"] = ticketOptions
   return base
  }

  // The built-in names select the default builders with the cover page off and ticketPrint
  // dropped; any other value is matched against a custom ticket layout's couchDbId.
  when (simpleOptions["ticketLayoutId"]) {
   "detailed" -> {
    ticketOptions.putAll(createAllPicturesTicketOptions())
    ticketOptions["frontPage"] = false
    // ticketPrint belongs to the outer map, while the nested map only describes how each ticket
    // looks.
    ticketOptions.remove("ticketPrint")
    base["ticketOptions"] = ticketOptions
    return base
   }

   "compact" -> {
    ticketOptions.putAll(createCompactTicketOptions())
    ticketOptions["frontPage"] = false
    ticketOptions.remove("ticketPrint")
    base["ticketOptions"] = ticketOptions
    return base
   }
   else -> for (layout in ticketLayouts) {
    if (layout.couchDbId == simpleOptions["ticketLayoutId"]) {
     // Round-trips the layout's options through Gson JSON into a Jackson HashMap, so the values
     // can be read by key whatever their runtime type.
     val options = ObjectMapper().readValue(Gson().toJson(layout.options), PrintOptionsTypeRef())
     //ticket options
     ticketOptions["frontPage"] = false
     // The keys here are the built names such as mapPrint and timeLine, not the server names,
     // because prepareLayoutOptions converts ticket layouts before audit layouts; a ticket layout
     // whose conversion failed keeps its server names, so these lookups come out false.
     ticketOptions["mapPrint"] = if (null != options["mapPrint"]) options["mapPrint"] as Boolean else false
     ticketOptions["description"] = if (null != options["description"]) options["description"] as Boolean else false
     ticketOptions["locationMap"] = if (null != options["locationMap"]) options["locationMap"] as Boolean else false
     ticketOptions["startDate"] = if (null != options["startDate"]) options["startDate"] as Boolean else false
     ticketOptions["dueDate"] = if (null != options["dueDate"]) options["dueDate"] as Boolean else false
     ticketOptions["responsible"] = if (null != options["responsible"]) options["responsible"] as Boolean else false
     ticketOptions["consultedInformed"] = if (null != options["consultedInformed"]) options["consultedInformed"] as Boolean else false
     ticketOptions["attachments"] = if (null != options["attachments"]) options["attachments"] as Boolean else false
     ticketOptions["timeLine"] = if (null != options["timeLine"]) options["timeLine"] as Boolean else false
     ticketOptions["timeLineComment"] = canEdit

     //picture opions
     ticketOptions["picture"] = if (null != options["picture"]) options["picture"] as Boolean else false
     ticketOptions["pictureType"] = options["pictureType"] as String? ?: ""
     ticketOptions["pictureSize"] = options["pictureSize"] as String? ?: ""

     base["ticketOptions"] = ticketOptions
     return base
    }
   }
  }//no changes
  // No custom ticket layout matched, so the audit is sent with an empty ticketOptions map.
  base["ticketOptions"] = ticketOptions
  return base

 }

 override fun loadLayoutsFromServer() {
  // For ticket printing the module filter is ticket; otherwise an empty filter is sent.
  DradeNiaApi.getInstance().fetchPrintLayout(if (printType == "ticket") printType else "", object : DradeNiaApi.ApiCallback {
   override fun onSuccess(data: Any?) {
    try {
     val apiResponse = data as PrintLayoutApiResponse?
     for (layout in apiResponse!!.results!!) {
      if (layout.module == "ticket") {
       ticketLayouts.add(layout)
      } else if (layout.module == "audit") {
       auditLayouts.add(layout)
      }
     }

     // Conversion starts only after both lists are filled, since converting audit options looks up
     // ticket layouts.
     prepareLayoutOptions()


    } catch (e: Exception) {
     // A null response or results list also ends here, so prepareLayoutOptions is not run and the
     // view is never told the layouts are ready.
     DialogHelper.getInstance().logMessage("Print Log: Error parsing:" + e.message)
    }

   }

   override fun onFailure(error: RetrofitError?) {
    DialogHelper.getInstance().logMessage("Print Log: Error getting layouts:" + error!!.message)
   }
  })
 }

 /**
  * before we can present these to user - we have to process them correctly
  * -- e.g. - build the options structure and then show them in the same way
  * as the default
  */
 private fun prepareLayoutOptions() {
  // Conversion, sorting and default creation run on a background dispatcher; only the calls to the
  // view switch back to the main thread.
  CoroutineScope(Dispatchers.Default).launch{

  // Ticket layouts are converted first because buildPrintOptions reads their converted options.
  for (layout in ticketLayouts) {
   //get the simple options
   try {
    val simpleOptions = layout.options
    // The converted map replaces the server map in place; on failure the layout keeps its server
    // options and stays in the list.
    layout.options = buildSimpleOptions(simpleOptions)
   } catch (e: Exception) {
    DialogHelper.getInstance().logMessage("Print Log: error passing custom ticket layout:: layout name - " + layout.name
      + " layout couchdb id -" + layout.couchDbId + "response --" + ObjectMapper().writeValueAsString(layout.options))
   }

  }
   for (layout in auditLayouts) {
    try {
     val simpleOptions = layout.options
     DialogHelper.getInstance().logMessage("Print Log:audit response --" + ObjectMapper().writeValueAsString(layout.options))
     layout.options = buildPrintOptions(simpleOptions)
    } catch (e: Exception) {
     DialogHelper.getInstance().logMessage("Print Log: error passing custom audit layout:: layout name - " + layout.name
       + " layout couchdb id -" + layout.couchDbId + "response --" + ObjectMapper().writeValueAsString(layout.options))
    }
   }
  // Sorts by name before the defaults are inserted, so the built-in entries stay at the top.
  ticketLayouts.sortWith(LayoutComparator())
  auditLayouts.sortWith(LayoutComparator())


  //prepare the default layouts & show them in their menu order
  createDefaultLayouts()



   // The view receives the list matching printType and is then told it is ready.
   withContext(Dispatchers.Main) {
    view.showLayouts(if (printType == "ticket")
            ticketLayouts
           else
            auditLayouts)
    view.onLayoutsReady()
   }


 }
  }
 // Inserts built-in layouts at fixed positions: index 0 is compact for tickets or standard for
 // audits, 1 is detailed, 2 is excel, and plugin entries follow from index 3, all ahead of the
 // sorted server layouts.
 private fun createDefaultLayouts() {

  var layout: PrintLayout
  var options: HashMap<String, Any>

  layout = PrintLayout()
  layout.module = printType
  layout.name = if (printType == "ticket") "compact" else "standard"
  layout.couchDbId = null
  // The flag map is merged over the base map, so a flag wins over any base key with the same name.
  options = if (printType == "ticket") createTicketBaseOptions() else createBaseOptions()
  options.putAll(if (printType == "ticket")
   createCompactTicketOptions()
  else
   createStandardPrintOptions())
  layout.options = options
  if (printType == "ticket") {
   ticketLayouts.add(0, layout)
  } else {
   auditLayouts.add(0, layout)
  }


  layout = PrintLayout()
  layout.module = printType
  layout.name = "detailed"
  layout.couchDbId = null
  options = if (printType == "ticket") createTicketBaseOptions() else createBaseOptions()
  options.putAll(if (printType == "ticket")
   createAllPicturesTicketOptions()
  else
   createDetailedPrintOptions())
  layout.options = options
  if (printType == "ticket") {
   ticketLayouts.add(1, layout)
  } else {
   auditLayouts.add(1, layout)
  }

  layout = PrintLayout()
  layout.module = printType
  layout.name = "excel"
  layout.couchDbId = null
  // Excel options are built once here, capturing the current item ids; printSelectedLayout later
  // reuses them from index 2.
  layout.options = createExcelOptions()
  if (printType == "ticket") {
   ticketLayouts.add(2, layout)
  } else {
   auditLayouts.add(2, layout)
  }

  // Each nameList entry is a JSON object with name and url; the url is stored in module and no
  // options are set, so these layouts are printed only through the plugin path of
  // printSelectedLayout.
  if(AppUtils.nameList.size>0)
  {
   val jsonArray = JSONArray(AppUtils.nameList)
   var json: JSONObject

   for (i in 0..jsonArray.length()-1) {

    json = jsonArray.getJSONObject(i)
    layout = PrintLayout()
    layout.module =  json.get("url").toString()
    layout.name =  json.get("name").toString()
    layout.couchDbId = null
  if (printType == "ticket") {
   // With two plugin entries, they land at indexes 3 and 4.
   ticketLayouts.add(i+3, layout)
  } else {
   auditLayouts.add(i+3, layout)
  }
   }
  }

 }

 override fun addContact(token: UserContactInfoModel) {
  // The email is always added to the AppUtils user list, even when the contact already exists.
  AppUtils.getInstance().addToUserList(token.email)
  val exisitingEmails = ArrayList<String>()
  for (m in contacts) {
   exisitingEmails.add(m.email)
  }
  // A contact is added only if neither its email nor an equal object is already present.
  if (!exisitingEmails.contains(token.email) && !contacts.contains(token)) {
   contacts.add(token)
   TicketRepository.getInstance().addContact(token)
  }
 }

 override fun printSelectedLayout(selectedLayout: PrintLayout) {

  // This compares the view's current layout; selectedLayout is never read.
  if (view.currentLayout.name == "excel") {

   val printOptions = HashMap<String, Any>()

   var options: HashMap<String, Any>? = null
   if (printType == "ticket") {
    // Reuses the excel layout stored at index 2, so layouts must have been prepared before
    // printing.
    options = ticketLayouts[2].options
   } else {
    options = auditLayouts[2].options

   }

   // Current recipients are written into the stored options map, overwriting the values captured
   // when the layout was built.
   options!!.put("mailto", view.toEmails[0])
   options.put("mailcc", view.ccEmails)
   DialogHelper.getInstance().logMessage("Print Log: payload 2--- " + ObjectMapper().writeValueAsString(options))

   // The export endpoint takes the project id and the kind, tickets or audits, separately from the
   // payload.
   DradeNiaApi.getInstance().sendExcelPrint(AppConfig.getInstance().getCurrentProject().getProjectId(), if (printType == "ticket") "tickets" else "audits", options, object : DradeNiaApi.ApiCallback {

    override fun onSuccess(result: Any?) {
     view.onPrintSuccess()
    }

    override fun onFailure(error: RetrofitError?) {

     view.onPrintError()

    }
   })
   return
  }

  // A layout whose name matches a nameList entry is printed through the url of that entry.
  if(AppUtils.nameList.size>0) {
   val jsonArray = JSONArray(AppUtils.nameList)
   var json: JSONObject

   for (k in 0..jsonArray.length() - 1) {
   json=jsonArray.getJSONObject(k)
    val name =  json.get("name").toString()
    if(name == view.currentLayout.name)
    {
     val printOptions = HashMap<String, Any>()
     val payload=HashMap<String, Any?>()
     if (printType == "ticket") {
      // Ids come from the excel layout's options and go under tickets for both print types.
      payload.put("tickets",ticketLayouts[2].options.get("ticket_ids"))
      payload.put("cc", view.ccEmails)
     } else {
      payload.put("tickets",auditLayouts[2].options.get("audit_ids"))
      payload.put("cc", view.ccEmails)
     }
     payload.put("project", AppConfig.getInstance().getCurrentProject().getProjectId())
     payload.put("url", json.get("url").toString())

     DradeNiaApi.getInstance().sendExternalPrint(payload, object : DradeNiaApi.ApiCallback {
      override fun onSuccess(result: Any?) {
       try {
        // The result is serialized back to JSON to read its url field, which is then opened.
        val object1= Gson().toJson(result)
        var json=JSONObject(object1);
        DialogHelper.getInstance().openUrl(""+json.get("url"))
        view.onPluginPrintDone()
       } catch (exception: Exception) {
        exception.message
       }
      }

      override fun onFailure(error: RetrofitError?) {
       view.onPrintError()
      " failed  "+error?.message
      }
     })
     return


    }
   }
  }
  // Both branches send the current layout's options, with to and cc added, wrapped under
  // printoptions, so built-in and server layouts are printed the same way.
  if (view.currentLayout.name == "compact" ||
    view.currentLayout.name == "detailed" || view.currentLayout.name == "standard") {

   val payload = HashMap<String, Any>()

   val options = view.currentLayout.options
   // The layout's own options map is modified, so the recipients stay in it for later prints.
   options!!.put("cc", view.ccEmails)
   options.put("to", view.toEmails)
   payload.put("printoptions", options)
   DialogHelper.getInstance().logMessage("Print Log: payload 2--- " + ObjectMapper().writeValueAsString(payload))

   DradeNiaApi.getInstance().sendPrintRequest2(payload, object : DradeNiaApi.ApiCallback {
    override fun onSuccess(data: Any?) {
     view.onPrintSuccess()
    }

    override fun onFailure(error: RetrofitError?) {
     view.onPrintError()
    }
   })
  } else {
   val payload = HashMap<String, Any>()

   val options = view.currentLayout.options
   options!!.put("cc", view.ccEmails)
   options.put("to", view.toEmails)
   payload.put("printoptions", options)
   DialogHelper.getInstance().logMessage("Print Log: payload 2--- " + ObjectMapper().writeValueAsString(payload))
   DradeNiaApi.getInstance().sendPrintRequest2(payload, object : DradeNiaApi.ApiCallback {
    override fun onSuccess(data: Any?) {
     view.onPrintSuccess()
    }

    override fun onFailure(error: RetrofitError?) {
     view.onPrintError()
    }
   })
  }
 }

 inner class LayoutComparator : Comparator<PrintLayout> {
  override fun compare(lhs: PrintLayout, rhs: PrintLayout): Int {
   // Names must be non-null; the comparison ignores case, so compact sorts before Detailed even
   // though a plain comparison would put the uppercase D first.
   return lhs.name!!.toLowerCase().compareTo(rhs.name!!.toLowerCase())
  }
 }


 // Timestamp.toString gives the date, a space, then the time with fractional seconds; the part
 // between the first space and the last dot is kept, so a time of 14:05:09.123 yields 14:05:09.
 fun currentTimeString(): String {
  val date = Date()
  val ts = Timestamp(date.time)
  val seq = ts.toString()

  val start = ts.toString().indexOf(' ') + 1

  return seq.substring(start, ts.toString().lastIndexOf('.'))
 }

}
