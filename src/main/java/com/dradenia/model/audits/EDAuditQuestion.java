/*
 * Holds one audit question: its name, description, answer type, chosen value, answers,
 * multiple-choice options, attachments and ticket list. The isHighlighted flag is reset to false
 * whenever description, attachments, answers or tickets are replaced through their setters;
 * setChoice, setQuestionName, setAnswerType, setListMultipleChoice and setAddingTicketMandatory
 * leave it as is, and nothing here sets it true. The list getters create and store an empty
 * ArrayList when the field is null.
 */
package com.dradenia.model.audits;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public class EDAuditQuestion implements Cloneable, Serializable {
    public String questionName = "", description = "", answerType = "";
    public String choice = "";
    public List<String> attachment, listTicket;
    public List<CharSequence> listAnswer, listMultipleChoice;
    public boolean isAddingTicketMandatory;
    /**
     * Boxed Boolean starting at false; any caller may set it, and the setters listed above clear
     * it.
     */
    public Boolean isHighlighted = false;

    /**
     * Shallow copy: lists already created are shared, so adding an answer through the clone's
     * getListAnswer also changes the original; lists still null get separate new lists in each
     * object.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getAnswerType() {
        return answerType;
    }

    public List<String> getAttachment() {
        if (attachment == null) {
            attachment = new ArrayList<>();
        }
        return attachment;
    }

    public String getChoice() {
        return choice;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Adding to the returned list does not clear isHighlighted; only setListAnswer does.
     */
    public List<CharSequence> getListAnswer() {
        if (listAnswer == null) {
            listAnswer = new ArrayList<>();
        }
        return listAnswer;
    }

    public List<CharSequence> getListMultipleChoice() {
        if (listMultipleChoice == null) {
            listMultipleChoice = new ArrayList<>();
        }
        return listMultipleChoice;
    }

    public List<String> getListTicket() {
        if (listTicket == null) {
            listTicket = new ArrayList<>();
        }
        return listTicket;
    }

    public String getQuestionName() {
        return questionName;
    }

    public boolean isAddingTicketMandatory() {
        return isAddingTicketMandatory;
    }

    public void setAddingTicketMandatory(boolean isAddingTicketMandatory) {
        this.isAddingTicketMandatory = isAddingTicketMandatory;
    }

    public void setAnswerType(String answerType) {
        this.answerType = answerType;
    }

    public void setAttachment(List<String> attachment) {
        // Clearing the flag first means replacing the attachments always removes the highlight,
        // even when the new list is null or empty.
        isHighlighted = false;
        this.attachment = attachment;
    }

    public void setChoice(String choice) {
        this.choice = choice;
    }

    public void setDescription(String description) {
        isHighlighted = false;
        this.description = description;
    }

    public void setListAnswer(List<CharSequence> listAnswer) {
        isHighlighted = false;
        this.listAnswer = listAnswer;
    }

    public void setListMultipleChoice(List<CharSequence> listMultipleChoice) {
        this.listMultipleChoice = listMultipleChoice;
    }

    public void setListTicket(List<String> listTicket) {
        isHighlighted = false;
        this.listTicket = listTicket;
    }

    public void setQuestionName(String questionName) {
        this.questionName = questionName;
    }

}
