package com.dradenia.projectdetail.ticketdetail;

/** The ticket screen opened from the dashboard's ticket list (EDDashBoardActivity), outside a project's tabs. */
public class EDDashboardTicketDetailActivity extends TicketDetailActivity {
    @Override
    public boolean isStandalone() {
        return true;
    }
}
