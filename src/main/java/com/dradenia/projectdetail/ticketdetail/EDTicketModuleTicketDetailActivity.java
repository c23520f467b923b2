package com.dradenia.projectdetail.ticketdetail;

/** The ticket screen opened from the ticket list and maps of a project (EDTicketContainerFragment). */
public class EDTicketModuleTicketDetailActivity extends TicketDetailActivity {
}
