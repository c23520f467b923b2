package com.dradenia.projectdetail.ticketdetail;

/** The ticket screen opened from an audit or an area audit (EDAuditDetailActivity, EDTicketContainerFragment). */
public class EDAuditModuleTicketDetailActivity extends TicketDetailActivity {
}
