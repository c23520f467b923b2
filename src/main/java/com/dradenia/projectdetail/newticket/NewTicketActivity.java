package com.dradenia.projectdetail.newticket;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;
import com.dradenia.edcontrols.BaseActivity;
import com.dradenia.edcontrols.R;
import com.dradenia.model.ticket.EDTicketInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import unnamed.AppConfig;
import unnamed.AttachmentStore;
import unnamed.ProjectSync;
import unnamed.TicketDocumentBuilder;

/**
 * Creates a ticket on the map "mapID" at the point the map screen left in AttachmentStore (a tile
 * map's positionX/Y, an SVG map's mapX/Y, the geo map's targetLatitude/Longitude), and
 * returns result 1 with the new ticket's id ("ticket") so the map adds its marker.
 */
public class NewTicketActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_ticket);
        findViewById(R.id.new_ticket_save_button).setOnClickListener(v -> saveTicket());
    }

    private void saveTicket() {
        String title = ((EditText) findViewById(R.id.new_ticket_title_editText)).getText().toString().trim();
        if (title.isEmpty()) {
            Toast.makeText(this, R.string.m_inf_ttl_req, Toast.LENGTH_SHORT).show();
            return;
        }
        ProjectSync project = AppConfig.getInstance().getCurrentProject();
        String mapId = getIntent().getStringExtra("mapID");
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        String now = iso.format(new Date());

        EDTicketInfo ticket = new EDTicketInfo();
        ticket.setTicketTitle(title);
        ticket.setTicketDescription(((EditText) findViewById(R.id.new_ticket_description_editText)).getText().toString());
        ticket.setTicketMapID(mapId);
        ticket.setTicketCreationDate(now);
        ticket.setTicketLastModifiedDate(now);
        ticket.setAuthorEmailId(AttachmentStore.getUserEmail());
        boolean geo = "EDGeomapMapID".equals(mapId);
        boolean svg = !geo && Boolean.parseBoolean(String.valueOf(project.getDatabase().getDocument(mapId).getProperty("isSVG")));
        ticket.setLocationX(svg ? AttachmentStore.mapX : AttachmentStore.positionX);
        ticket.setLocationY(svg ? AttachmentStore.mapY : AttachmentStore.positionY);
        Double latitude = geo ? AttachmentStore.targetLatitude : AttachmentStore.latitude;
        Double longitude = geo ? AttachmentStore.targetLongitude : AttachmentStore.longitude;
        ticket.setLatitude(latitude == null ? 0 : latitude);
        ticket.setLongitude(longitude == null ? 0 : longitude);
        ticket.setMapZoomLevel(AttachmentStore.zoomLevel == null ? "0" : AttachmentStore.zoomLevel);

        Document document = project.getDatabase().createDocument();
        Map<String, Object> properties = new HashMap<>();
        properties.put("type", "IB.EdBundle.Document.Ticket");
        properties.put("project", project.getProjectId());
        properties.put("map", mapId);
        try {
            document.putProperties(TicketDocumentBuilder.getInstance().buildDocument(properties, ticket));
        } catch (CouchbaseLiteException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(1, new Intent().putExtra("ticket", document.getId()).putExtra("mapID", mapId));
        finish();
    }
}
