/*
 * Carries one entry and its answers in JSON form and converts it to and from the local Entry row.
 * convertToEntry builds a SYNCED Entry and attaches one EntryAnswer per JSON answer, each linked
 * to this entry's remote id. Three static builders go the other way: fromEntry copies the row and
 * its answers, fromNewEntry adds the response remote id on top of that, and fromEntryToUpdate
 * builds its own copy keyed by the row's remote id. Jackson skips JSON properties that have no
 * matching field or setter.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Models.Json;

import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.EntryAnswer;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.TableEntry;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class EntryJSON {

	public long id; // remote id of the entry

	public String type;
	public String text;
    /**
     * Primitive, so an entry whose JSON has no value keeps 0.0.
     */
    public double value;
	/**
	 * Both remote ids are primitive and read 0 when the JSON leaves them out.
	 */
	public long objective_id;
	public long response_id;
	public String created_at;
	public String updated_at;
	public String original_unit;
	public String unit;
    public String reminder_time;

	/**
	 * Null when the JSON has no answers array; convertToEntry checks for that, while all three
	 * builders set a new list, which may be empty.
	 */
	public AnswerJSONList answers;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return this.text;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public double getValue() {
		return this.value;
	}

	public void setObjective_id(long objective_id) {
		this.objective_id = objective_id;
	}

	public long getObjective_id() {
		return this.objective_id;
	}

    public void setResponse_id(long response_id) {
        this.response_id = response_id;
    }

    public long getResponse_id() {
        return this.response_id;
    }

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getOriginal_unit() {
		return original_unit;
	}

	public void setOriginal_unit(String original_unit) {
		this.original_unit = original_unit;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}


	public String getReminder_time() {
		return reminder_time;
	}

	public void setReminder_time(String reminder_time) {
		this.reminder_time = reminder_time;
	}

	public String getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}

	public AnswerJSONList getAnswers() {
		return answers;
	}

	public void setAnswers(AnswerJSONList answers) {
		this.answers = answers;
	}

    @Override
    public String toString() {
        // The answer count prints as "null" when the list is absent, so logging an entry without
        // answers does not throw.
        return "objective_id: " + objective_id + " value: " + value + " text: " + text + " answerscount: " + (answers == null? "null" : answers.size());
    }

	//Converters
	public Entry convertToEntry() {
		Entry entry = new Entry();
		entry.setStatus(TableEntry.STATUS.SYNCED);
		entry.setRemote_id(this.id)
				.setType(this.type)
				.setText(this.text)
				.setValue(this.value)
				.setObjective_remote_id(this.objective_id)
				.setCreated_at(this.created_at)
				.setOriginal_unit(this.original_unit)
				.setUnit(this.unit)
				.setReminder_time(this.reminder_time)
				.setUpdated_at(this.updated_at);
        // A missing answers array leaves the Entry with no answers rather than failing.
        if (answers != null) {
            for (AnswerJSON answer : answers) {
                EntryAnswer entryAnswer = answer.convertToEntryAnswer();
                // AnswerJSON carries no entry link, so each answer is tied here through the
                // entry's remote id; an entry with id 42 gives every answer entry_remote_id 42.
                entryAnswer.setEntry_remote_id(this.id);
                entry.addAnswer(entryAnswer);
            }
        }
		return entry;
	}

	public static EntryJSON fromEntry(Entry entry) {
		EntryJSON json = new EntryJSON();
		json.setId(entry.getId());
		json.setType(entry.getType());
		json.setText(entry.getText());
		json.setValue(entry.getValue());
		// The objective is sent by its remote id.
		json.setObjective_id(entry.getObjective_remote_id());
		json.setCreated_at(entry.getCreated_at());
		json.setOriginal_unit(entry.getOriginal_unit());
		json.setUnit(entry.getUnit());
		json.setReminder_time(entry.getReminder_time());
		json.setUpdated_at(entry.getUpdated_at());

		// Each local answer is rewrapped through AnswerJSON.fromAnswer; a row with no answers
		// gives an empty JSON list, not null.
		List<EntryAnswer> entryAnswers = entry.getAnswers();
		AnswerJSONList answers = new AnswerJSONList();
		for (EntryAnswer answer : entryAnswers) {
			AnswerJSON jsonAnswer = AnswerJSON.fromAnswer(answer);
			answers.add(jsonAnswer);
		}
		json.setAnswers(answers);

		return json;
	}

	public static EntryJSON fromNewEntry(Entry entry) {
		EntryJSON json = EntryJSON.fromEntry(entry);
		// The one difference from fromEntry is that response_id is filled in; fromEntry leaves it
		// at 0.
		json.setResponse_id(entry.getResponse_remote_id());
		return json;
	}

	public static EntryJSON fromEntryToUpdate(Entry entry) {
		EntryJSON json = new EntryJSON();
		// Builds its own copy instead of calling fromEntry: id comes from the row's remote id, and
		// response_id is set in the same pass.
		json.setId(entry.getRemote_id());
		json.setType(entry.getType());
		json.setText(entry.getText());
		json.setValue(entry.getValue());
		json.setObjective_id(entry.getObjective_remote_id());
		json.setResponse_id(entry.getResponse_remote_id());
		json.setOriginal_unit(entry.getOriginal_unit());
		json.setUnit(entry.getUnit());
		json.setCreated_at(entry.getCreated_at());
		json.setReminder_time(entry.getReminder_time());

		List<EntryAnswer> entryAnswers = entry.getAnswers();
		AnswerJSONList answers = new AnswerJSONList();
		for (EntryAnswer answer : entryAnswers) {
			AnswerJSON jsonAnswer = AnswerJSON.fromAnswer(answer);
			answers.add(jsonAnswer);
		}
		json.setAnswers(answers);

		return json;
	}
}
