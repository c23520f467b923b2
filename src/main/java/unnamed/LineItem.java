package unnamed;

/**
 * One component of the user's score: its name and score, or the subcontractor figures.
 */
public class LineItem {

    /**
     * Filled either with name and score or with the subcontractor figures.
     */
    public String name;
    public Double score;
    /**
     * Null when the item carries a plain name and score.
     */
    public SubContractorScore subContractorScore;

    public void setName(String name) {
        this.name = name;
    }

    public void setScore(Double score) {
        this.score = score;
    }

    public void setSubContractorScore(SubContractorScore subContractorScore) {
        this.subContractorScore = subContractorScore;
    }
}
