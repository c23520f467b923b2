package com.dradenia.projectdetail.ticketdetail;

/** The ticket screen opened from the ticket search (EDTicketSearchActivity). */
public class EDSearchTicketDetailActivity extends TicketDetailActivity {
}
