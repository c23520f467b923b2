/*
 * Holds two subcontractor figures as nullable Doubles in public fields with setters, and nothing
 * here derives or checks them.
 */
package unnamed;

/**
 * The subcontractor part of the user's score.
 */
public class SubContractorScore {

    public Double subContractorCount;
    public Double activityForSubcontractor;

    public void setSubContractorCount(Double subContractorCount) {
        this.subContractorCount = subContractorCount;
    }

    public void setActivityForSubcontractor(Double activityForSubcontractor) {
        this.activityForSubcontractor = activityForSubcontractor;
    }
}
