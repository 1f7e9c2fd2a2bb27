/*
 * Carries one answer in its JSON form and converts it to and from the local table rows.
 * convertToAnswer and convertToEntryAnswer each build a new row marked SYNCED from these fields,
 * and this object's id becomes the row's remote id. fromAnswer goes the other way and reads the
 * row's remote id back into id. fromAnswer takes an Answer, yet EntryJSON passes it EntryAnswer
 * rows, so one method serves both row types.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Models.Json;

import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Answer;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.EntryAnswer;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.TableEntry;

public class AnswerJSON {
    /**
     * Server-side id; the converters map it to the row's remote id, never to its local id.
     */
    public long id;
    public String answer_text;
    public boolean is_correct;
    public int order;
    public String created_at;
    public String updated_at;
    public String answer_explanation;
    /**
     * Neither version-number field is copied by the converters or set by fromAnswer, so both stay
     * 0 on objects built from rows.
     */
    public int current_version_number;
    public int created_at_version_number;
    public boolean has_image;

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setAnswer_text(String answer_text) {
        this.answer_text = answer_text;
    }

    public String getAnswer_text() {
        return answer_text;
    }

    public void setIs_correct(boolean is_correct) {
        this.is_correct = is_correct;
    }

    public boolean getIs_correct() {
        return is_correct;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getOrder() {
        return order;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
    public void setAnswer_explanation(String answer_explanation) {
        this.answer_explanation = answer_explanation;
    }

    public String getAnswer_explanation() {
        return answer_explanation;
    }

    public void setCurrent_version_number(int current_version_number) {
        this.current_version_number = current_version_number;
    }

    public int getCurrent_version_number() {
        return current_version_number;
    }

    public void setCreated_at_version_number(int created_at_version_number) {
        this.created_at_version_number = created_at_version_number;
    }

    public int getCreated_at_version_number() {
        return created_at_version_number;
    }

    public void setHas_image(boolean has_image) {
        this.has_image = has_image;
    }

    public boolean getHas_image() {
        return has_image;
    }


    public Answer convertToAnswer() {
        Answer answer = new Answer();
        // Every row built here starts as SYNCED because its values come from this JSON object; the
        // status is set apart from the chain below.
        answer.setStatus(TableEntry.STATUS.SYNCED);
        // Each setter returns the row, so the chain copies id into remote id and then the other
        // fields in turn onto the same object.
        answer.setRemote_id(this.id)
                .setAnswer_text(this.answer_text)
                .setIs_correct(this.is_correct)
                .setOrder(this.order)
                .setCreated_at(this.created_at)
                .setUpdated_at(this.updated_at)
                .setAnswer_explanation(this.answer_explanation)
                .setHas_image(this.has_image);
        return answer;
    }
    /**
     * Same copy as convertToAnswer but into an EntryAnswer; the link to its entry is not set here,
     * since EntryJSON.convertToEntry sets entry_remote_id afterwards.
     */
    public EntryAnswer convertToEntryAnswer() {
        EntryAnswer answer = new EntryAnswer();
        answer.setStatus(TableEntry.STATUS.SYNCED);
        answer.setRemote_id(this.id)
                .setAnswer_text(this.answer_text)
                .setIs_correct(this.is_correct)
                .setOrder(this.order)
                .setCreated_at(this.created_at)
                .setUpdated_at(this.updated_at)
                .setAnswer_explanation(this.answer_explanation)
                .setHas_image(this.has_image);
        return answer;
    }

    /**
     * Builds the JSON form from a local row, taking id from the row's remote id; EntryJSON also
     * passes EntryAnswer rows here.
     */
    public static AnswerJSON fromAnswer(Answer answer) {
        AnswerJSON json = new AnswerJSON();
        json.setId(answer.getRemote_id());
        json.setAnswer_text(answer.getAnswer_text());
        json.setIs_correct(answer.getIs_correct());
        json.setOrder(answer.getOrder());
        json.setCreated_at(answer.getCreated_at());
        json.setUpdated_at(answer.getUpdated_at());
        json.setAnswer_explanation(answer.getAnswer_explanation());
        json.setHas_image(answer.getHas_image());

        return json;
    }
}
