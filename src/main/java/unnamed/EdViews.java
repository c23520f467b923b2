/*
 * Registers Couchbase Lite map and map/reduce views on a database. Each view picks documents by
 * their "type" value and emits keys, mostly arrays built from project, map, template, dates and
 * participant emails. initialize must run first: it stores the database and a layout version in
 * fields that the view definitions and the two emit helpers read, then defines the views one after
 * another. With version 1 the document type goes at the front of a key; with any other value one
 * row is emitted per participant email, and only version 2 adds the AllMapIds and all views. Most
 * map version strings end with that number, so changing it makes the library rebuild those
 * indexes.
 */
package unnamed;

import com.couchbase.lite.Database;
import com.couchbase.lite.Emitter;
import com.couchbase.lite.Mapper;
import com.couchbase.lite.Reducer;
import com.couchbase.lite.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EdViews {
	/**
	 * Set by initialize; it stays null until then, so none of the define methods that call
	 * db.getView can run before initialize.
	 */
	public Database db;
	/**
	 * Key layout switch read by emitParticipantKeys and emitAuditParticipantKeys: 1 prefixes each
	 * key with the document type, any other value fans out one row per email. It is also appended
	 * to most map version strings, e.g. "4.2" + 2 gives "4.22", so a new value forces those
	 * indexes to be rebuilt.
	 */
	public int version;

	/**
	 * The title-and-description mapper writes these fields while indexing. They are reset to "N/A"
	 * for each ticket, so a ticket with no body or title emits "N/A".
	 */
	public String title = "N/A";
	public String body = "N/A";

	/**
	 * Stores both fields before any view is defined, because every mapper below reads version and
	 * the define methods called first use db. Each define call registers its own views, so their
	 * order does not change any index contents.
	 */
	public void initialize(Database database, int version) {
		this.version = version;
		this.db = database;

		defineProjectViews();
		defineTicketViews();
		defineTicketPaginationViews();
		defineTemplateViews();
		defineAuditPaginationViews();
		defineTitleDescriptionView();
		defineTitleAuditorView();
		defineAllTicketsView();
		defineAllMapTicketsView();

		// AllMapIds and all exist only for layout version 2; with 1 or any other value those two
		// views are never given a map function here.
		if (version == 2) {
			defineAllMapIdsView();
			defineAllView();
		}
		// The two count views get the database and version as arguments. Their view names carry no
		// "ed/" prefix, unlike the views defined through db.
		defineTicketCountView(database, version);
		defineAuditCountView(database, version);
	}

	private void defineTicketViews() {
		// Formatting "%s/%s" with "ed" and "listmap" yields the view name "ed/listmap". Every view
		// defined through db is named this way.
		View listMap = db.getView(String.format("%s/%s", new Object[] { "ed", "listmap" }));
		Mapper listMapHandler = new Mapper() {
			@Override
			public void map(Map<String, Object> rec, Emitter emitter) {
				// A document is indexed only when "archived" is absent or null, so setting any
				// archived value drops the ticket map from this view on the next index update.
				String archivedGuard = (String) rec.get("archived");
				if ("IB.EdBundle.Document.Map".equals(rec.get("type")) && (archivedGuard == null)) {
					// Key is a one-element array holding the project, and the value is the
					// document's tags, so a query on [project] lists that project's maps with
					// their tags.
					emitter.emit(new Object[] { rec.get("project") }, rec.get("tags"));
				}
			}
		};
		// Couchbase Lite compares this version string with the stored one and rebuilds the index
		// when it differs; with version 1 it reads "4.21".
		listMap.setMap(listMapHandler, "4.2" + version);

		View ticketsPerProject = db.getView(String.format("%s/%s", new Object[] { "ed", "countOfOpenTicketPerProjectMap" }));
		Mapper ticketsPerProjectMapHandler = new Mapper() {
			@Override
			public void map(Map<String, Object> rec, Emitter emitter) {
				String archivedGuard = (String) rec.get("archived");

				if ("IB.EdBundle.Document.Ticket".equals(rec.get("type")) && (archivedGuard == null)) {
					// The base key is [project, map]. emitParticipantKeys then inserts either the
					// document type or each participant email at index 0, giving e.g. [email,
					// project, map].
					ArrayList<Object> keys = new ArrayList<Object>();
					keys.add(rec.get("project"));
					keys.add(rec.get("map"));

					// Each emitted row carries the value 1 so that the reducer below can count
					// rows.
					emitParticipantKeys(rec, keys, emitter, 1);
				}
			}
		};

		Reducer ticketsPerProjectReduceHandler = new Reducer() {
			@Override
			public Object reduce(List<Object> keys, List<Object> values, boolean rereduce) {
				// totalValues adds up the numeric values, so a reduced query returns the number of
				// rows in the range. Under layout 2, a ticket with distinct reporter and
				// responsible emails contributes 2 rows and adds 2 to an unkeyed total.
				return View.totalValues(values);
			}
		};
		ticketsPerProject.setMapReduce(ticketsPerProjectMapHandler, ticketsPerProjectReduceHandler, "4.3" + version);
	}

	private void defineProjectViews() {
		// Besides the project view, this method defines the per-project pagination views keyed by
		// participant, author, modifier and tag.
		View projectDoc = db.getView(String.format("%s/%s", new Object[] { "ed", "projectdoc" }));
		// setDocumentType makes the view pass only documents whose "type" equals this value to the
		// mapper, which is why the mapper below does no type test of its own.
		projectDoc.setDocumentType("IB.EdBundle.Document.Project");
		Mapper projectDocHandler = new Mapper() {
			@Override
			public void map(Map<String, Object> rec, Emitter emitter) {
				// Key is the document id and value 1, one row per project document.
				emitter.emit(rec.get("_id"), 1);
			}
		};
		projectDoc.setMap(projectDocHandler, "5." + version);

		View ticketmap = db.getView(String.format("%s/%s", new Object[] { "ed", "ticketIdsForEmailProjects" }));
		// Emits one row per role holding an email, keyed [project, email, role, _id]. A query on a
		// [project, email] prefix therefore finds every ticket or audit where that person takes
		// any role.
		Mapper ticketIdMapForProject = new Mapper() {
			@Override
			public void map(Map<String, Object> rec, Emitter emitter) {
				String type = (String) rec.get("type");
				// The catch below swallows any exception, so a participants entry of an unexpected
				// shape stops further rows for that document instead of failing the indexing run.
				try {
					HashMap participants = (HashMap) rec.get("participants");
					if ("IB.EdBundle.Document.Ticket".equals(type) && participants != null) {

						if (participants.containsKey("responsible")) {
							HashMap responsible = (HashMap) participants.get("responsible");
							String email = (String) responsible.get("email");
							if (responsible != null && email != null) {
								emitter.emit(new Object[] { rec.get("project"), email, "responsible", rec.get("_id") }, 1);
							}
						}

						if (participants.containsKey("accountable")) {

							HashMap accountable = (HashMap) participants.get("accountable");
							String email = (String) accountable.get("email");
							if (accountable != null && email != null) {
								emitter.emit(new Object[] { rec.get("project"), email, "accountable", rec.get("_id") }, 1);
							}
						}

						// "consulted" and "informed" hold lists of participant maps, so each entry
						// with an email yields its own row with the role name in the key.
						if (participants.containsKey("consulted")) {

							@SuppressWarnings("unchecked")
							ArrayList<HashMap<String, String>> consulted = (ArrayList<HashMap<String, String>>) participants.get("consulted");

							for (HashMap<String, String> hashMap : consulted) {
								String email = (String) hashMap.get("email");
								if (hashMap != null && email != null) {
									emitter.emit(new Object[] { rec.get("project"), email, "consulted", rec.get("_id") }, 1);
								}
							}
						}

						if (participants.containsKey("informed")) {

							@SuppressWarnings("unchecked")
							ArrayList<HashMap<String, String>> informed = (ArrayList<HashMap<String, String>>) participants.get("informed");

							for (HashMap<String, String> hashMap : informed) {
								String email = (String) hashMap.get("email");
								if (hashMap != null && email != null) {
									emitter.emit(new Object[] { rec.get("project"), email, "informed", rec.get("_id") }, 1);
								}
							}
						}

						if (participants.containsKey("reporter")) {
							HashMap reporter = (HashMap) participants.get("reporter");
							// The reporter is emitted whenever the key "email" exists, even if its
							// value is null.
							if (reporter != null && reporter.containsKey("email")) {
								String email = (String) reporter.get("email");
								emitter.emit(new Object[] { rec.get("project"), email, "reporter", rec.get("_id") }, 1);
							}
						}

					}

					// Audits
					if ("IB.EdBundle.Document.Audit".equals(type) && participants != null) {

						// Audits are indexed only for the responsible and informed roles, with the
						// same key shape as tickets.
						if (participants.containsKey("responsible")) {
							HashMap responsible = (HashMap) participants.get("responsible");
							String email = (String) responsible.get("email");
							if (responsible != null && email != null) {
								emitter.emit(new Object[] { rec.get("project"), email, "responsible", rec.get("_id") }, 1);
							}
						}

						if (participants.containsKey("informed")) {

							@SuppressWarnings("unchecked")
							ArrayList<HashMap<String, String>> informed = (ArrayList<HashMap<String, String>>) participants.get("informed");

							for (HashMap<String, String> hashMap : informed) {
								String email = (String) hashMap.get("email");
								if (hashMap != null && email != null) {
									emitter.emit(new Object[] { rec.get("project"), email, "informed", rec.get("_id") }, 1);
								}
							}
						}
					}
				} catch (Exception e) {

				}
			}
		};

		// Shares the "4.2" + version string with listmap; each view keeps its own stored version,
		// so the shared text causes no conflict.
		ticketmap.setMap(ticketIdMapForProject, "4.2" + version);

		View ticketsPaginatedMap = db.getView(String.format("%s/%s", new Object[] { "ed", "TicketsPerProjectPaginationAsPerLastModifier" }));
		// Keys are [project, content.lastmodifier.email, _id] with value 1, so a query on
		// [project, email] pages through the tickets last modified by that person in id order.
		Mapper ticketIdMapForProjectPagination = new Mapper() {
			@Override
			public void map(Map<String, Object> rec, Emitter emitter) {
				String type = (String) rec.get("type");

				try {
					HashMap content = (HashMap) rec.get("content");
					if ("IB.EdBundle.Document.Ticket".equals(type) && content != null && content.containsKey("lastmodifier")) {
						HashMap lastmodifier = (HashMap) content.get("lastmodifier");
						String email = (String) lastmodifier.get("email");
						if (lastmodifier != null && email != null) {
							emitter.emit(new Object[] { rec.get("project"), email, rec.get("_id") }, 1);
						}

					}
				} catch (Exception e) {

				}
			}
		};

		// "1.3" + version, e.g. "1.32" for version 2.
		ticketsPaginatedMap.setMap(ticketIdMapForProjectPagination, "1.3" + version);

		// AuditPerPrjectPaginationAsPerLastModifier
		View AuditPerProjectMap = db.getView(String.format("%s/%s", new Object[] { "ed", "AuditPerProjectPaginationAsPerLastModifier" }));
		// Unlike the ticket views, audits keep "lastmodifier" at the document's top level rather
		// than under "content".
		Mapper auditIdMapForProject = new Mapper() {
			@Override
			public void map(Map<String, Object> rec, Emitter emitter) {
				String type = (String) rec.get("type");
				try {
					HashMap lastModifier = (HashMap) rec.get("lastmodifier");
					if ("IB.EdBundle.Document.Audit".equals(type) && lastModifier != null) {
						String email = (String) lastModifier.get("email");
						if (lastModifier != null && email != null) {
							emitter.emit(new Object[] { rec.get("project"), email, rec.get("_id") }, 1);
						}
					}
				} catch (Exception e) {

				}
			}
		};

		AuditPerProjectMap.setMap(auditIdMapForProject, "1.2" + version);

		// AuditPerPrjectPaginationAsPerCreator
		View AuditPerProjectCreatorMap = db.getView(String.format("%s/%s", new Object[] { "ed", "AuditPerProjectPaginationAsCreator" }));
		// Keys are [project, author email, _id]. Audits with no "author" map produce no row.
		Mapper auditIdMapForProjectCreator = new Mapper() {
			@Override
			public void map(Map<String, Object> rec, Emitter emitter) {
				String type = (String) rec.get("type");
				try {
					HashMap author = (HashMap) rec.get("author");
					if ("IB.EdBundle.Document.Audit".equals(type) && author != null) {
						String email = (String) author.get("email");
						if (author != null && email != null) {
							emitter.emit(new Object[] { rec.get("project"), email, rec.get("_id") }, 1);
						}
					}
				} catch (Exception e) {

				}
			}
		};

		AuditPerProjectCreatorMap.setMap(auditIdMapForProjectCreator, "1.0" + version);

		// TicketsPerProjectPaginationAuthor
		View TicketPerProjectAuthorMap = db.getView(String.format("%s/%s", new Object[] { "ed", "TicketsPerProjectPaginationAuthor" }));
		// Reads the author from content.author for tickets. Tickets whose content has no author
		// entry are not indexed here.
		Mapper TicketPerProjectAuthorMapHandler = new Mapper() {
			@Override
			public void map(Map<String, Object> rec, Emitter emitter) {
				String type = (String) rec.get("type");
				try {
					HashMap content = (HashMap) rec.get("content");
					if ("IB.EdBundle.Document.Ticket".equals(type) && content != null && content.containsKey("author")) {
						HashMap author = (HashMap) content.get("author");
						String email = (String) author.get("email");
						if (author != null && email != null) {
							emitter.emit(new Object[] { rec.get("project"), email, rec.get("_id") }, 1);
						}
					}
				} catch (Exception e) {

				}
			}
		};

		TicketPerProjectAuthorMap.setMap(TicketPerProjectAuthorMapHandler, "1.1" + version);

		// TicketsPerProjectPaginationLastModifier
		View FileLastModifierMap = db.getView(String.format("%s/%s", new Object[] { "ed", "TicketsPerProjectPaginationLastModifier" }));
		// Keys are [project, email, _id] with value 1, for ticket documents whose content holds a
		// lastmodifier entry. The email itself is taken from content.author.
		Mapper FileLastModifierHandler = new Mapper() {
			@Override
			public void map(Map<String, Object> rec, Emitter emitter) {
				String type = (String) rec.get("type");
				try {
					HashMap content = (HashMap) rec.get("content");
					if ("IB.EdBundle.Document.Ticket".equals(type) && content != null && content.containsKey("lastmodifier")) {
						HashMap author = (HashMap) content.get("author");
						String email = (String) author.get("email");
						if (author != null && email != null) {
							emitter.emit(new Object[] { rec.get("project"), email, rec.get("_id") }, 1);
						}
					}
				} catch (Exception e) {

				}
			}
		};

		FileLastModifierMap.setMap(FileLastModifierHandler, "1.1" + version);

		// TicketsPerProjectPaginationResponsable
		View ticketsPaginationAsPerResponsibleMap = db.getView(String.format("%s/%s", new Object[] { "ed", "TicketsPerProjectPaginationResponsable" }));
		// Only tickets with a responsible participant holding an email get a row, keyed [project,
		// email, _id].
		Mapper ticketsPaginationAsPerResponsibleMapHander = new Mapper() {
			@Override
			public void map(Map<String, Object> rec, Emitter emitter) {
				String type = (String) rec.get("type");
				try {
					HashMap participants = (HashMap) rec.get("participants");
					if ("IB.EdBundle.Document.Ticket".equals(type) && participants != null && participants.containsKey("responsible")) {
						HashMap responsible = (HashMap) participants.get("responsible");
						String email = (String) responsible.get("email");
						if (responsible != null && email != null) {
							emitter.emit(new Object[] { rec.get("project"), email, rec.get("_id") }, 1);
						}
					}
				} catch (Exception e) {

				}
			}
		};

		ticketsPaginationAsPerResponsibleMap.setMap(ticketsPaginationAsPerResponsibleMapHander, "1.0" + version);

		// FilesPerProjectPaginationAsPerLastModifier
		View filesPaginationAsPerLastModifierMap = db.getView(String.format("%s/%s", new Object[] { "ed", "FilesPerProjectPaginationAsPerLastModifier" }));
		// File documents are keyed [project, lastModifier, _id].
		Mapper filesPaginationAsPerLastModifierMapHander = new Mapper() {
			@Override
			public void map(Map<String, Object> rec, Emitter emitter) {

				String type = (String) rec.get("type");
				try {
					HashMap content = (HashMap) rec.get("content");
					if ("IB.EdBundle.Document.File".equals(type) && content != null) {
						// Concatenating with "" turns any value into text. A missing lastModifier
						// becomes the string "null", so such files still get a row.
						String lastModifier = "" + content.get("lastModifier");
						emitter.emit(new Object[] { rec.get("project"), lastModifier, rec.get("_id") }, 1);
					}
				} catch (Exception exp) {
				}
			}
		};

		// The version string is fixed at "2.1" and does not include version, so changing the
		// layout version leaves this index as it is.
		filesPaginationAsPerLastModifierMap.setMap(filesPaginationAsPerLastModifierMapHander, "2.1");

		// FilesPerProjectPaginationAsPerTag
		View filesPaginationAsPerTagMap = db.getView(String.format("%s/%s", new Object[] { "ed", "FilesPerProjectPaginationAsPerTag" }));
		// Keys are [project, tag text, _id], where the tag text is read from a "tags" entry nested
		// inside the document's "tags" map.
		Mapper filesPaginationAsPerTagMapHander = new Mapper() {
			@Override
			public void map(Map<String, Object> rec, Emitter emitter) {

				String type = (String) rec.get("type");
				try {
					HashMap tags = (HashMap) rec.get("tags");
					if ("IB.EdBundle.Document.File".equals(type) && tags != null) {
						String tag = "" + (String) tags.get("tags");
						emitter.emit(new Object[] { rec.get("project"), tag, rec.get("_id") }, 1);
					}
				} catch (Exception exp) {
				}
			}
		};

		filesPaginationAsPerTagMap.setMap(filesPaginationAsPerTagMapHander, "2.4");
	}

	private void defineTemplateViews() {
		// Counts unarchived audits per [project, template], with participant keys added in front
		// by emitAuditParticipantKeys.
		View countOfOpenAuditPerProjectTemplate = db.getView(String.format("%s/%s", new Object[] { "ed", "countOfOpenAuditPerProjectTemplate" }));
		Mapper ticketsPerProjectMapHandler = new Mapper() {
			@Override
			public void map(Map<String, Object> rec, Emitter emitter) {
				String archivedGuard = (String) rec.get("archived");

				if ("IB.EdBundle.Document.Audit".equals(rec.get("type")) && (archivedGuard == null)) {
					// A LinkedList is used because emitAuditParticipantKeys takes that type,
					// unlike the ticket helper, which takes an ArrayList.
					LinkedList<Object> keys = new LinkedList<Object>();
					keys.add(rec.get("project"));
					keys.add(rec.get("template"));

					emitAuditParticipantKeys(rec, emitter, keys, 1);
				}
			}
		};

		Reducer ticketsPerProjectReduceHandler = new Reducer() {
			@Override
			public Object reduce(List<Object> keys, List<Object> values, boolean rereduce) {
				return View.totalValues(values);
			}
		};
		// With version 2 this reads "4.2".
		countOfOpenAuditPerProjectTemplate.setMapReduce(ticketsPerProjectMapHandler, ticketsPerProjectReduceHandler, "4." + version);

		View templatesPerProject = db.getView(String.format("%s/%s", new Object[] { "ed", "listtemplate" }));
		Mapper templatesPerProjectHandler = new Mapper() {
			@Override
			public void map(Map<String, Object> rec, Emitter emitter) {
				// A template with no isPublished key counts as published. When the key is present,
				// its value decides whether the template is listed.
				boolean publishedGuard = (rec.containsKey("isPublished")) ? (boolean) rec.get("isPublished") : true;

				if ("IB.EdBundle.Document.AuditTemplate".equals(rec.get("type")) && publishedGuard) {
					// Key is [groupId, name, _id, archived] and the value is the whole template
					// document, so a query on a [groupId] prefix lists templates sorted by name.
					emitter.emit(new Object[] { rec.get("groupId"), rec.get("name"), rec.get("_id"), rec.get("archived") }, rec);
				}
			}
		};
		templatesPerProject.setMap(templatesPerProjectHandler, "4.1" + version);

	}

	private void defineAllView() {
		// Indexes every document regardless of type, keyed by its type with the id as a string
		// value.
		View allMap = db.getView(String.format("%s/%s", new Object[] { "ed", "all" }));
		Mapper assignedTicketHandler = new Mapper() {
			@Override
			public void map(Map<String, Object> rec, Emitter emitter) {
				// A query on one type key returns the ids of every document of that type.
				emitter.emit(rec.get("type"), rec.get("_id").toString());
			}
		};

		allMap.setMap(assignedTicketHandler, "4." + version);
	}

	private void defineAllTicketsView() {
		View ticketmap = db.getView(String.format("%s/%s", new Object[] { "ed", "AllTickets" }));
		// Rows carry a null value, so these queries return keys and document ids only. Archived
		// tickets are included because there is no archived test.
		Mapper assignedTicketHandler = new Mapper() {
			@Override
			public void map(Map<String, Object> rec, Emitter emitter) {
				if ("IB.EdBundle.Document.Ticket".equals(rec.get("type"))) {
					// Version 1 yields keys [type, project]; otherwise each participant email is
					// prefixed, giving [email, project].
					ArrayList<Object> keys = new ArrayList<Object>();
					keys.add(rec.get("project"));

					emitParticipantKeys(rec, keys, emitter, null);
				}
			}
		};
		ticketmap.setMap(assignedTicketHandler, "1.3" + version);

	}

	private void defineAllMapTicketsView() {
		View ticketmap = db.getView(String.format("%s/%s", new Object[] { "ed", "allmaptickets" }));
		Mapper assignedTicketHandler = new Mapper() {
			@Override
			public void map(Map<String, Object> rec, Emitter emitter) {
				if ("IB.EdBundle.Document.Ticket".equals(rec.get("type"))) {
					// Keys are [project, map] behind the type or email prefix, again with no
					// value.
					ArrayList<Object> keys = new ArrayList<Object>();
					keys.add(rec.get("project"));
					keys.add(rec.get("map"));

					emitParticipantKeys(rec, keys, emitter, null);
				}
			}
		};

		ticketmap.setMap(assignedTicketHandler, "4." + version);
	}

	private void defineAllMapIdsView() {
		View ticketmap = db.getView(String.format("%s/%s", new Object[] { "ed", "AllMapIds" }));
		Mapper assignedTicketHandler = new Mapper() {
			@Override
			public void map(Map<String, Object> rec, Emitter emitter) {
				// ticket
				if ("IB.EdBundle.Document.Ticket".equals(rec.get("type"))) {
					ArrayList<Object> keys = new ArrayList<Object>();
					keys.add(rec.get("project"));

					emitParticipantKeys(rec, keys, emitter, rec.get("map"));
				}
				// audit
				else if ("IB.EdBundle.Document.Audit".equals(rec.get("type"))) {
					LinkedList<Object> keys = new LinkedList<Object>();
					keys.add(rec.get("project"));
					// Collects the "mapID" of each entry in the audit's "maps" list and skips
					// entries whose mapID is null. For maps [{mapID:"a"}, {mapID:null}] the value
					// becomes ["a"]; an audit without "maps" emits an empty list.
					List<String> myData = new ArrayList<String>();
					if (rec.containsKey("maps")) {
						@SuppressWarnings("unchecked")
						ArrayList<HashMap<String, Object>> array = (ArrayList<HashMap<String, Object>>) rec.get("maps");
						for (int i = 0; i < array.size(); i++) {
							if (array.get(i).get("mapID") != null) {
								myData.add(array.get(i).get("mapID").toString());
							}
						}
					}
					emitAuditParticipantKeys(rec, emitter, keys, myData);
				}
			}
		};
		// "4.5" + version, e.g. "4.52".
		ticketmap.setMap(assignedTicketHandler, "4.5" + version);
	}

	private void defineTicketPaginationViews() {
		// Every view in this method shares one shape: keys [prefix, archiveState, sort field],
		// value the ticketKey list. A query can fix the person and the archived state and then
		// page through tickets by the sort field.
		View ticketsPaginatedMap = db.getView(String.format("%s/%s", new Object[] { "ed", "TicketsPerProjectPagination" }));
		Mapper ticketIdMapForProjectPagination = new Mapper() {
			@Override
			public void map(Map<String, Object> rec, Emitter emitter) {

				if ("IB.EdBundle.Document.Ticket".equals(rec.get("type"))) {
					ArrayList<Object> keys = new ArrayList<Object>();
					// The archived state comes before the sort field, so archived and unarchived
					// tickets form two separate key ranges.
					keys.add(archiveState(rec));
					// Each ticket is expected to have a "dates" map, because its lastModifiedDate
					// is read directly.
					@SuppressWarnings("unchecked")
					HashMap<String, Object> dates = (HashMap<String, Object>) rec.get("dates");
					keys.add(dates.get("lastModifiedDate"));

					// The value is [groupId or "", map, state.state, responsible email or "N/A",
					// content last modifier email or null], so a page can be shown without loading
					// the documents.
					emitParticipantKeys(rec, keys, emitter, ticketKey(rec));
				}
			}
		};

		// All five views here use "6." + version, e.g. "6.2".
		ticketsPaginatedMap.setMap(ticketIdMapForProjectPagination, "6." + version);

		// Ticket Pagination as per date
		View ticketsPaginatedMapAsPerDate = db.getView(String.format("%s/%s", new Object[] { "ed", "TicketsPerProjectPaginationAsPerCreationDate" }));
		Mapper ticketIdMapForProjectPaginationAsPerDate = new Mapper() {
			@Override
			public void map(Map<String, Object> rec, Emitter emitter) {

				if ("IB.EdBundle.Document.Ticket".equals(rec.get("type"))) {
					ArrayList<Object> keys = new ArrayList<Object>();
					keys.add(archiveState(rec));
					@SuppressWarnings("unchecked")
					HashMap<String, Object> dates = (HashMap<String, Object>) rec.get("dates");
					keys.add(dates.get("creationDate"));

					emitParticipantKeys(rec, keys, emitter, ticketKey(rec));
				}
			}
		};

		ticketsPaginatedMapAsPerDate.setMap(ticketIdMapForProjectPaginationAsPerDate, "6." + version);

		// Ticket Pagination as per Author
		View ticketsPaginatedMapAsPerAuthor = db.getView(String.format("%s/%s", new Object[] { "ed", "TicketsPerProjectPaginationAsPerAuthor" }));

		Mapper ticketIdMapForProjectPaginationAsPerAuthor = new Mapper() {
			@Override
			public void map(Map<String, Object> rec, Emitter emitter) {

				if ("IB.EdBundle.Document.Ticket".equals(rec.get("type"))) {
					// Tickets whose content has no author email get no row in this view.
					String authorEmail = contentAuthorEmail(rec);
					if (authorEmail != null) {

						ArrayList<Object> keys = new ArrayList<Object>();
						keys.add(archiveState(rec));
						keys.add(authorEmail);

						emitParticipantKeys(rec, keys, emitter, ticketKey(rec));
					}
				}
			}
		};

		ticketsPaginatedMapAsPerAuthor.setMap(ticketIdMapForProjectPaginationAsPerAuthor, "6." + version);

		// Ticket Pagination as per Due Date
		View ticketsPaginatedMapAsPerDueDate = db.getView(String.format("%s/%s", new Object[] { "ed", "TicketsPerProjectPaginationAsPerDueDate" }));
		Mapper ticketIdMapForProjectPaginationAsPerDueDate = new Mapper() {
			@Override
			public void map(Map<String, Object> rec, Emitter emitter) {

				if ("IB.EdBundle.Document.Ticket".equals(rec.get("type"))) {
					ArrayList<Object> keys = new ArrayList<Object>();
					keys.add(archiveState(rec));
					// planDueDate returns an empty map when there is no due date. Under the view
					// collation, objects sort after numbers and strings, so such tickets come last
					// in ascending order.
					keys.add(planDueDate(rec));

					emitParticipantKeys(rec, keys, emitter, ticketKey(rec));
				}
			}
		};

		ticketsPaginatedMapAsPerDueDate.setMap(ticketIdMapForProjectPaginationAsPerDueDate, "6." + version);

		// Ticket Pagination as per Maps
		View ticketsPaginatedMapAsPerMap = db.getView(String.format("%s/%s", new Object[] { "ed", "MAP_TICKETS" }));
		Mapper ticketIdMapForProjectPaginationAsPerMap = new Mapper() {
			@Override
			public void map(Map<String, Object> rec, Emitter emitter) {

				if ("IB.EdBundle.Document.Ticket".equals(rec.get("type"))) {
					ArrayList<Object> keys = new ArrayList<Object>();
					// Putting the map id first lets a query select one map's tickets by key
					// prefix, e.g. [email, mapId, "unarchived"] under layout 2.
					keys.add(rec.get("map").toString());
					keys.add(archiveState(rec));
					keys.add(planDueDate(rec));

					emitParticipantKeys(rec, keys, emitter, ticketKey(rec));
				}
			}
		};

		ticketsPaginatedMapAsPerMap.setMap(ticketIdMapForProjectPaginationAsPerMap, "6." + version);
	}

	private void defineAuditPaginationViews() {
		// Audit counterpart of the ticket pagination views: keys [prefix, archiveState, sort
		// field], value the auditKey list.
		View auditPaginatedMap = db.getView(String.format("%s/%s", new Object[] { "ed", "AuditsPerProjectPagination" }));
		Mapper auditIdMapForProjectPagination = new Mapper() {
			@Override
			public void map(Map<String, Object> rec, Emitter emitter) {

				if ("IB.EdBundle.Document.Audit".equals(rec.get("type"))) {
					LinkedList<Object> keys = new LinkedList<Object>();
					keys.add(archiveState(rec));
					@SuppressWarnings("unchecked")
					HashMap<String, Object> dates = (HashMap<String, Object>) rec.get("dates");
					keys.add(dates.get("lastModifiedDate"));
					// auditKey supplies [groupId or "", template, status, responsible email or
					// "N/A"] as the row value.
					emitAuditParticipantKeys(rec, emitter, keys, auditKey(rec));
				}
			}
		};

		auditPaginatedMap.setMap(auditIdMapForProjectPagination, "6." + version);

		// Audit Pagination as per completed date
		View auditPaginatedMapAsPerCompletedDate = db.getView(String.format("%s/%s", new Object[] { "ed", "AuditsPerProjectPaginationAsPerCompletedDate" }));
		Mapper auditIdMapForProjectPaginationAsPerCompletedDate = new Mapper() {
			@Override
			public void map(Map<String, Object> rec, Emitter emitter) {

				if ("IB.EdBundle.Document.Audit".equals(rec.get("type"))) {
					LinkedList<Object> keys = new LinkedList<Object>();
					keys.add(archiveState(rec));
					@SuppressWarnings("unchecked")
					HashMap<String, Object> dates = (HashMap<String, Object>) rec.get("dates");
					// A missing completionDate is replaced by an empty map, which sorts after real
					// dates, so uncompleted audits fall at the end of ascending pages.
					keys.add(dates.containsKey("completionDate") ? dates.get("completionDate") : new HashMap<>());
					emitAuditParticipantKeys(rec, emitter, keys, auditKey(rec));
				}
			}
		};

		auditPaginatedMapAsPerCompletedDate.setMap(auditIdMapForProjectPaginationAsPerCompletedDate, "6." + version);

		// Audit Pagination as per Author
		View auditsPaginatedMapAsPerAuthor = db.getView(String.format("%s/%s", new Object[] { "ed", "AuditsPerProjectPaginationAsPerAuthor" }));

		Mapper auditIdMapForProjectPaginationAsPerAuthor = new Mapper() {
			@Override
			public void map(Map<String, Object> rec, Emitter emitter) {

				if ("IB.EdBundle.Document.Audit".equals(rec.get("type"))) {
					LinkedList<Object> keys = new LinkedList<Object>();
					keys.add(archiveState(rec));
					// creatorEmail returns null when there is no author. Unlike the ticket author
					// view, such audits are still emitted, with null as the sort field.
					keys.add(creatorEmail(rec));

					emitAuditParticipantKeys(rec, emitter, keys, auditKey(rec));
				}
			}
		};

		auditsPaginatedMapAsPerAuthor.setMap(auditIdMapForProjectPaginationAsPerAuthor, "6." + version);

		// Audit Pagination as per creation date
		View auditPaginatedMapAsPerCreationDate = db.getView(String.format("%s/%s", new Object[] { "ed", "AuditsPerProjectPaginationAsPerCreationDate" }));
		Mapper auditIdMapForProjectPaginationAsPerCreationDate = new Mapper() {
			@Override
			public void map(Map<String, Object> rec, Emitter emitter) {

				if ("IB.EdBundle.Document.Audit".equals(rec.get("type"))) {
					LinkedList<Object> keys = new LinkedList<Object>();
					keys.add(archiveState(rec));
					@SuppressWarnings("unchecked")
					HashMap<String, Object> dates = (HashMap<String, Object>) rec.get("dates");
					// Same layout as AuditsPerProjectPagination, with creationDate as the sort
					// field.
					keys.add(dates.get("creationDate"));
					emitAuditParticipantKeys(rec, emitter, keys, auditKey(rec));
				}
			}
		};

		auditPaginatedMapAsPerCreationDate.setMap(auditIdMapForProjectPaginationAsPerCreationDate, "6." + version);
	}

	private void defineTicketCountView(Database database, int version2) {
		// Defined on the database argument rather than the db field, under a name without the
		// "ed/" prefix. setDocumentType on the next line restricts the mapper to ticket documents.
		View countOfTicketDocumentsInDatabase = database.getView("ticketDocumentsCountInDatabase");
		countOfTicketDocumentsInDatabase.setDocumentType("IB.EdBundle.Document.Ticket");

		// Layout 1 gets a map/reduce view with the type in the key. Any other value gets a
		// map-only view keyed by participant email.
		if (version2 == 1) {
			Mapper countOfTicketDocumentsInDatabaseMapHandler = new Mapper() {
				@Override
				public void map(Map<String, Object> rec, Emitter emitter) {
					String archivedGuard = (String) rec.get("archived");
					if (archivedGuard == null) {
						ArrayList<Object> keys = new ArrayList<Object>();
						keys.add("IB.EdBundle.Document.Ticket");
						keys.add(rec.get("project"));
						keys.add(rec.get("groupId"));
						keys.add(rec.get("map"));
						// Tickets without tags use an empty list in the key, so every key has five
						// elements: [type, project, groupId, map, tags].
						keys.add(rec.containsKey("tags") ? rec.get("tags") : new ArrayList<String>());

						emitter.emit(keys, 1);
					}
				}
			};

			Reducer countOfTicketDocumentsReduceHandler = new Reducer() {
				@Override
				public Object reduce(List<Object> keys, List<Object> values, boolean rereduce) {
					// On the first pass the reducer counts rows (values.size() as a double); on
					// rereduce it adds the partial counts. Three rows give 3.0, and rereducing
					// [3.0, 2.0] gives 5.0.
					return rereduce ? View.totalValues(values) : (double) values.size();
				}
			};

			// "2.5" + 1 yields "2.51".
			countOfTicketDocumentsInDatabase.setMapReduce(countOfTicketDocumentsInDatabaseMapHandler, countOfTicketDocumentsReduceHandler, "2.5" + version2);
		} else {
			Mapper countOfTicketDocumentsInDatabaseMapHandler = new Mapper() {
				@Override
				public void map(Map<String, Object> rec, Emitter emitter) {
					String archivedGuard = (String) rec.get("archived");
					if (archivedGuard == null) {
						// Only documents for which extractEmails returns a non-empty list produce
						// rows.
						ArrayList<String> _keysForEmail = AppHelper.getInstance().extractEmails((HashMap<String, Object>) rec.get("participants"));
						if (!_keysForEmail.isEmpty()) {
							ArrayList<Object> keys = new ArrayList<Object>();
							keys.add(rec.get("project"));
							keys.add(rec.get("groupId"));
							keys.add(rec.get("map"));
							keys.add(rec.containsKey("tags") ? rec.get("tags") : new ArrayList<String>());
							for (String email : _keysForEmail) {
								// Each email is put in front for one emit and removed again, so
								// the list goes back to [project, groupId, map, tags] before the
								// next email is prefixed.
								keys.add(0, email);
								emitter.emit(keys, 1);
								keys.remove(0);
							}
						}
					}
				}
			};
			// This branch sets no reducer, so counts have to come from the number of rows a query
			// returns.
			countOfTicketDocumentsInDatabase.setMap(countOfTicketDocumentsInDatabaseMapHandler, "2.5" + version2);
		}
	}

	private void defineAuditCountView(Database database, int version2) {
		// Audit version of the ticket count view: same layout switch, with template in place of
		// map and no tags element.
		View auditDocumentsCountInDatabase = database.getView("auditDocumentsCountInDatabase");
		auditDocumentsCountInDatabase.setDocumentType("IB.EdBundle.Document.Audit");

		if (version2 == 1) {
			Mapper auditDocumentsCountInDatabaseMapHandler = new Mapper() {
				@Override
				public void map(Map<String, Object> rec, Emitter emitter) {
					String archivedGuard = (String) rec.get("archived");
					if (archivedGuard == null) {
						// Layout 1 keys are [type, project, groupId, template], each row with
						// value 1.
						ArrayList<Object> keys = new ArrayList<Object>();
						keys.add("IB.EdBundle.Document.Audit");
						keys.add(rec.get("project"));
						keys.add(rec.get("groupId"));
						keys.add(rec.get("template"));
						emitter.emit(keys, 1);
					}
				}
			};

			Reducer auditDocumentsCountReduceHandler = new Reducer() {
				@Override
				public Object reduce(List<Object> keys, List<Object> values, boolean rereduce) {
					// Counts rows on the first pass and sums the partial counts on rereduce, as in
					// the ticket count reducer.
					return rereduce ? View.totalValues(values) : (double) values.size();
				}
			};

			// "1.2" + 1 yields "1.21".
			auditDocumentsCountInDatabase.setMapReduce(auditDocumentsCountInDatabaseMapHandler, auditDocumentsCountReduceHandler, "1.2" + version2);
		} else {
			Mapper auditDocumentsCountInDatabaseMapHandler = new Mapper() {
				@Override
				public void map(Map<String, Object> rec, Emitter emitter) {
					String archivedGuard = (String) rec.get("archived");
					if (archivedGuard == null) {
						ArrayList<String> _keysForEmail = AppHelper.getInstance().extractEmails((HashMap<String, Object>) rec.get("participants"));
						if (!_keysForEmail.isEmpty()) {
							ArrayList<Object> keys = new ArrayList<Object>();
							keys.add(rec.get("project"));
							keys.add(rec.get("groupId"));
							keys.add(rec.get("template"));
							for (String email : _keysForEmail) {
								// Keys become [email, project, groupId, template] for each
								// extracted email, and the front element is removed after each
								// emit.
								keys.add(0, email);
								emitter.emit(keys, 1);
								keys.remove(0);
							}
						}
					}
				}
			};
			auditDocumentsCountInDatabase.setMap(auditDocumentsCountInDatabaseMapHandler, "1.2" + version2);
		}
	}

	private String archiveState(Map<String, Object> rec) {
		// Returns "archived" only when the key exists with a non-null value; an absent key and a
		// null value both give "unarchived", matching the null tests used by the archived guards.
		return (rec.containsKey("archived")) ? ((rec.get("archived") != null) ? "archived" : "unarchived") : "unarchived";
	}

	private String responsibleEmail(Map<String, Object> rec) {

		// Returns "N/A" when participants, responsible or its email key is absent, or when a cast
		// fails inside the try. If the email key is present with a null value, it returns null.
		try {
			HashMap participants = (HashMap) rec.get("participants");
			if (participants != null && participants.containsKey("responsible")) {
				HashMap responsible = (HashMap) participants.get("responsible");
				if (responsible.containsKey("email")) {
					return (String) responsible.get("email");
				}
			}
		} catch (Exception exp) {

		}

		return "N/A";
	}

	private String contentLastModifierEmail(Map<String, Object> rec) {
		// Returns null unless content.lastmodifier.email exists. An exception from a cast or a
		// null map is not caught here and reaches the caller; ticketKey catches it.
		if (rec.containsKey("content")) {
			HashMap<String, Object> content = (HashMap<String, Object>) rec.get("content");
			if (content.containsKey("lastmodifier")) {
				HashMap<String, Object> lastmodifier = (HashMap<String, Object>) content.get("lastmodifier");
				if (lastmodifier.containsKey("email")) {
					return lastmodifier.get("email").toString();
				}
			}
		}

		return null;
	}

	private String creatorEmail(Map<String, Object> rec) {
		// Returns the top-level author's email as text, or null when there is no author or no
		// non-null email.
		if (rec.containsKey("author")) {
			HashMap<String, Object> author = (HashMap<String, Object>) rec.get("author");

			if (author.containsKey("email") && author.get("email") != null) {
				return author.get("email").toString();
			}
		}

		return null;
	}

	private String contentAuthorEmail(Map<String, Object> rec) {
		// Same lookup as contentLastModifierEmail, but under content.author.
		if (rec.containsKey("content")) {
			HashMap<String, Object> content = (HashMap<String, Object>) rec.get("content");
			if (content.containsKey("author")) {
				HashMap<String, Object> lastmodifier = (HashMap<String, Object>) content.get("author");
				if (lastmodifier.containsKey("email")) {
					return lastmodifier.get("email").toString();
				}
			}
		}

		return null;
	}

	private Object planDueDate(Map<String, Object> rec) {
		// Returns plan.dueDate, or an empty map when either level is missing, so the key element
		// is never left absent.
		if (rec.containsKey("plan")) {
			HashMap<String, Object> plan = (HashMap<String, Object>) rec.get("plan");
			if (plan.containsKey("dueDate")) {
				return plan.get("dueDate");
			}
		}
		return new HashMap<String, Object>();
	}

	private Object signatureNames(Map<String, Object> rec) {
		// Collects the distinct non-null "name" values from the "signature" list; null entries are
		// skipped. It is returned as a HashSet, so the order of names is unspecified.
		Set<String> signatureNames = new HashSet<String>();

		if (rec.containsKey("signature")) {
			List<HashMap<String, Object>> signatures = (ArrayList<HashMap<String, Object>>) rec.get("signature");
			if (!signatures.isEmpty()) {
				for (HashMap<String, Object> hashMap : signatures) {
					if (hashMap != null && hashMap.containsKey("name") && hashMap.get("name") != null) {
						signatureNames.add(hashMap.get("name").toString());
					}
				}
			}
		}

		return signatureNames;
	}

	// Version 1 prefixes the key with the document type; otherwise one row per distinct participant email.
	private void emitParticipantKeys(Map<String, Object> rec, ArrayList<Object> keys, Emitter emitter, Object value) {
		// The caller's keys list is changed in place. Version 1 leaves the type inserted at index
		// 0, while the other branch restores the list after each emit.
		if (version == 1) {
			keys.add(0, rec.get("type").toString());

			emitter.emit(keys, value);
		} else {
			// Under layouts other than 1, a ticket without a participants map emits nothing at
			// all.
			if (rec.containsKey("participants")) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> participants = (HashMap<String, Object>) rec.get("participants");
				if (participants != null) {
					List<String> _keysForEmail = new ArrayList<String>();
					// Roles are checked in the order reporter, responsible, consulted, informed,
					// and an email already emitted is skipped. With reporter a, responsible a and
					// informed b, the rows are keyed [a, …] and [b, …] only.
					if (participants.containsKey("reporter")) {
						HashMap<String, String> _reporter = (HashMap<String, String>) participants.get("reporter");
						if (_reporter.containsKey("email")) {
							String email = _reporter.get("email");
							_keysForEmail.add(email);
							keys.add(0, email);
							emitter.emit(keys, value);

							// Removing the inserted email returns keys to the caller's base
							// layout, so the next role's email lands at index 0 on the same
							// suffix.
							keys.remove(0);
						}
					}

					if (participants.containsKey("responsible")) {
						HashMap<String, String> responsible = (HashMap<String, String>) participants.get("responsible");
						if (responsible.containsKey("email")) {
							String email = (String) responsible.get("email");
							if (!_keysForEmail.contains(email)) {
								_keysForEmail.add(email);
								keys.add(0, email);

								emitter.emit(keys, value);

								keys.remove(0);
							}
						}
					}

					if (participants.containsKey("consulted")) {

						@SuppressWarnings("unchecked")
						ArrayList<HashMap<String, String>> consulted = (ArrayList<HashMap<String, String>>) participants.get("consulted");

						for (HashMap<String, String> hashMap : consulted) {
							if (hashMap.containsKey("email")) {
								String email = (String) hashMap.get("email");
								if (!_keysForEmail.contains(email)) {
									_keysForEmail.add(email);
									keys.add(0, email);
									emitter.emit(keys, value);

									keys.remove(0);
								}
							}
						}
					}

					if (participants.containsKey("informed")) {

						@SuppressWarnings("unchecked")
						ArrayList<HashMap<String, String>> informed = (ArrayList<HashMap<String, String>>) participants.get("informed");

						for (HashMap<String, String> hashMap : informed) {
							if (hashMap.containsKey("email")) {
								String email = (String) hashMap.get("email");
								if (!_keysForEmail.contains(email)) {
									_keysForEmail.add(email);
									keys.add(0, email);
									emitter.emit(keys, value);

									keys.remove(0);
								}
							}
						}
					}
				}
			}
		}

	}

	/**
	 * Audit variant of emitParticipantKeys. It covers only the responsible and informed roles,
	 * each email appearing once.
	 */
	private void emitAuditParticipantKeys(Map<String, Object> rec, Emitter emitter, LinkedList<Object> keys, Object value) {
		if (version == 1) {
			keys.add(0, rec.get("type").toString());
			emitter.emit(keys, value);
		} else {
			// The participants map is used without a null test, unlike in the ticket helper.
			if (rec.containsKey("participants")) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> participants = (HashMap<String, Object>) rec.get("participants");

				List<String> _keysForEmail = new ArrayList<String>();

				if (participants.containsKey("responsible")) {
					@SuppressWarnings("unchecked")
					HashMap<String, String> responsible = (HashMap<String, String>) participants.get("responsible");
					if (responsible.containsKey("email")) {
						// The responsible email is recorded first, so an informed participant with
						// the same email adds no second row.
						_keysForEmail.add(responsible.get("email").toString());
						keys.add(0, responsible.get("email").toString());
						emitter.emit(keys, value);
						keys.remove(0);
					}
				}

				if (participants.containsKey("informed")) {

					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, String>> informed = (ArrayList<HashMap<String, String>>) participants.get("informed");

					for (HashMap<String, String> hashMap : informed) {
						if (hashMap.containsKey("email")) {
							String email = (String) hashMap.get("email");
							if (!_keysForEmail.contains(email)) {
								_keysForEmail.add(email);
								// Inserts the raw map value; it is the same string already checked
								// against _keysForEmail.
								keys.add(0, hashMap.get("email"));

								emitter.emit(keys, value);
								keys.remove(0);
							}
						}
					}
				}
			}
		}
	}

	private ArrayList<String> auditKey(Map<String, Object> rec) {
		// Builds [groupId or "", template, status, responsible email or "N/A"]. The list exists
		// before any field is read, so when a lookup throws, the trace is printed and the partly
		// filled list is returned. A missing template, for example, leaves only the groupId.
		ArrayList<String> auditKeys = null;
		try {
			auditKeys = new ArrayList<String>();
			auditKeys.add((rec.get("groupId") != null) ? rec.get("groupId").toString() : "");
			auditKeys.add(rec.get("template").toString());
			auditKeys.add(rec.get("status").toString());
			auditKeys.add(responsibleEmail(rec));
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return auditKeys;
	}

	private ArrayList<String> ticketKey(Map<String, Object> rec) {
		// Builds [groupId or "", map, state.state, responsible email or "N/A", content last
		// modifier email or null]. On an exception the trace is printed and the entries added so
		// far are returned.
		ArrayList ticketKeys = null;
		try {
			ticketKeys = new ArrayList<String>();
			ticketKeys.add((rec.get("groupId") != null) ? rec.get("groupId").toString() : "");
			ticketKeys.add(rec.get("map").toString());
			// "state" is expected to be a map whose own "state" entry holds the ticket state.
			ticketKeys.add(((HashMap<String, Object>) rec.get("state")).get("state"));
			ticketKeys.add(responsibleEmail(rec));
			ticketKeys.add(contentLastModifierEmail(rec));
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return ticketKeys;
	}

	private void defineTitleDescriptionView() {
		// The value is [body, title, tags, short code] for each participant email, or for the
		// document type under layout 1. The keys list starts empty, so keys are [email] or [type].
		View ticketTitleAndDescriptionMap = db.getView(String.format("%s/%s", new Object[] { "ed", "AllTicketsTitleAndDecription" }));
		Mapper ticketTitleAndDescriptionHandler = new Mapper() {
			@Override
			public void map(Map<String, Object> rec, Emitter emitter) {
				if (rec.containsKey("type") && "IB.EdBundle.Document.Ticket".equals(rec.get("type"))) {
					// Resetting both fields for every ticket keeps one ticket's text from carrying
					// over into the next ticket's row.
					body = "N/A";
					title = "N/A";
					if (rec.containsKey("content")) {
						@SuppressWarnings("unchecked")
						HashMap<String, Object> content = (HashMap<String, Object>) rec.get("content");
						if (content.containsKey("body")) {
							// An empty body string is replaced by "N/A", the same as a missing
							// body.
							body = (content.get("body").toString().length() != 0) ? content.get("body").toString() : "N/A";
						}
						if (content.containsKey("title")) {
							title = (content.get("title").toString().length() != 0) ? content.get("title").toString() : "N/A";
						}
					}
					List<String> tags = new ArrayList<String>();
					// A ticket without "tags" keeps the empty list, so the value always has four
					// elements.
					tags = (rec.containsKey("tags")) ? (ArrayList<String>) rec.get("tags") : tags;

					ArrayList<Object> keys = new ArrayList<Object>();
					// The fourth element is the result of AppUtils.getInstance().getShortCode for
					// the document id, turned into text with String.valueOf.
					emitParticipantKeys(rec, keys, emitter, Arrays.asList(body, title, tags, String.valueOf(AppUtils.getInstance().getShortCode(rec.get("_id").toString()))));
				}
			}
		};
		ticketTitleAndDescriptionMap.setMap(ticketTitleAndDescriptionHandler, "5." + version);
	}

	private void defineTitleAuditorView() {
		// Audit counterpart: the value is [name or "N/A", signature names, short code], keyed by
		// each responsible or informed email, or by the type under layout 1.
		View auditTitleAndAuditorMap = db.getView(String.format("%s/%s", new Object[] { "ed", "AllTicketsTitleAndAuditor" }));
		Mapper auditTitleAndAuditorMapHandler = new Mapper() {
			@Override
			public void map(Map<String, Object> rec, Emitter emitter) {
				if (rec.containsKey("type") && "IB.EdBundle.Document.Audit".equals(rec.get("type"))) {
					// A missing or empty name becomes "N/A".
					String name = (rec.containsKey("name") && rec.get("name").toString().length() != 0) ? rec.get("name").toString() : "N/A";

					LinkedList<Object> keys = new LinkedList<Object>();
					emitAuditParticipantKeys(rec, emitter, keys, Arrays.asList(name, signatureNames(rec), String.valueOf(AppUtils.getInstance().getShortCode(rec.get("_id").toString()))));
				}
			}
		};
		// "4." + version, e.g. "4.2".
		auditTitleAndAuditorMap.setMap(auditTitleAndAuditorMapHandler, "4." + version);
	}
}
