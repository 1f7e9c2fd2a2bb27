/*
 * Models one answer as a Java object that mirrors a row of the answers content-provider table.
 * fromCursor reads a row into an Answer and toContentValue turns one back into a row.
 * readSortedAnswersFromDisk queries the provider for one objective's answers in answer_order and
 * turns each row into an Answer, dropping rows that fail to parse. As an image tree node, an
 * answer with has_image set checks the image asset table for a record at least as new as its
 * updated_at. When there is none, it queues a background bitmap download into the cache directory
 * under a name built from remote_id.
 */
package com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.galrelin.healthstorylines.netcancer.MainApplication;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.HSImageTreeNode;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationSyncService;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.BitmapRequest;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.BitmapRequestListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds information about Answer
 */
public class Answer extends TableEntry implements HSImageTreeNode {

    /**
     * Formatted with remote_id, so an answer with remote id 42 maps to Answer_42.jpg, and one that
     * never got a remote id maps to Answer_-1.jpg.
     */
    public static final String IMAGE_FILE_NAME_TEMPLATE = "Answer_%d.jpg";
    /**
     * -1 marks an id that is not yet known, for the remote id, the local objective id and the
     * objective's remote id alike.
     */
    private long remote_id = -1;
    private long objective_id = -1;
    private long objective_remote_id = -1;
    private String answer_text;
    private boolean is_correct;
    /**
     * Position among the objective's answers; stored in the answer_order column, which
     * readSortedAnswersFromDisk sorts by.
     */
    private int order;
    /**
     * Timestamps are kept as the strings held in the datetime columns; updated_at is also the
     * lower bound in the image asset query of downloadAssociatedImages.
     */
    private String created_at;
    private String updated_at;
    private String answer_explanation;
    /**
     * When false, downloadAssociatedImages returns at once without querying the provider.
     */
    private boolean has_image;

    /**
     * Returns null, not an empty list, when context is null, when the query yields no cursor or
     * when no row matches, so callers must check for null. Rows that fromCursor cannot parse are
     * skipped, so the list may be shorter than the row count.
     */
    public static List<Answer> readSortedAnswersFromDisk(Context context, long objective_remote_id) {

        if(context == null) {
            return null;
        }

        String whereClause = COLUMNS.objective_remote_id.name()+"=?";
        String[] whereArgs = new String[] {Long.toString(objective_remote_id)};
        ContentResolver resolver = context.getContentResolver();
        // The projection lists every column in enum order, which makes each constant's ordinal
        // equal to its cursor index; fromCursor depends on this.
        String[] projection = COLUMNS.valuesAsStrings();

        // Sorting by answer_order ascending returns the answers in their stored order; answers
        // with the same order value come back in no defined order.
        Cursor cursor = resolver.query(HSContentProviderContract.URI_ANSWERS, projection, whereClause,whereArgs,COLUMNS.answer_order.name());
        if( cursor == null ) {
            return null;
        }
        try {
            // moveToFirst returns false on an empty result, and on success the cursor already sits
            // on the first row, which is why the loop below is a do-while.
            boolean result = cursor.moveToFirst();
            if( !result ) {
                return null;
            }
            List<Answer> answers = new ArrayList<>();
            do {
                Answer answer = Answer.fromCursor(cursor);
                if( answer != null ) {
                    answers.add(answer);
                }
            }while(cursor.moveToNext());
            return answers;
        }finally {
            // Closing in finally releases the cursor on every exit, including the early return for
            // no rows and any exception that fromCursor does not catch.
            cursor.close();
        }
    }

    /**
     * Column names and SQL types of the answers table. Declaration order matters: fromCursor reads
     * by ordinal, so inserting or reordering constants shifts every index it reads.
     */
    public enum COLUMNS {
        _id("integer primary key"),
        remote_id("integer"),
        objective_id("integer"),
        objective_remote_id("integer"),
        status("text"),
        answer_text("text"),
        is_correct("boolean"),
        answer_order("integer"),
        created_at("datetime"),
        updated_at("datetime"),
        answer_explanation("text"),
        has_image("boolean");

        private String mSQLType;
        COLUMNS(String type) {
            mSQLType = type;
        }

        /**
         * Yields a column definition fragment, for example "answer_order integer".
         */
        public String asSqlColumn() {
            return String.format("%s %s",name(),mSQLType);
        }
        /**
         * Returns the names in declaration order, which is the order the query projection needs.
         */
        public static String[] valuesAsStrings() {
            int i = 0;
            String[] names = new String[values().length];
            for(COLUMNS column : COLUMNS.values()) {
                names[i++] = column.name();
            }
            return names;
        }
    }

    public long getRemote_id() {
        return remote_id;
    }

    public Answer setRemote_id(long remote_id) {
        this.remote_id = remote_id;
        return this;
    }

    public long getObjective_id() {
        return objective_id;
    }

    public Answer setObjective_id(long objective_id) {
        this.objective_id = objective_id;
        return this;
    }

    public long getObjective_remote_id() {
        return objective_remote_id;
    }

    public Answer setObjective_remote_id(long objective_remote_id) {
        this.objective_remote_id = objective_remote_id;
        return this;
    }

    public Answer setAnswer_text(String answer_text) {
        this.answer_text = answer_text;
        return this;
    }
    public String getAnswer_text() {
        return answer_text;
    }

    public Answer setIs_correct(boolean is_correct) {
        this.is_correct = is_correct;
        return this;
    }
    public boolean getIs_correct() {
        return is_correct;
    }

    public Answer setOrder(int order) {
        this.order = order;
        return this;
    }
    public int getOrder() {
        return order;
    }

    public Answer setCreated_at(String created_at) {
        this.created_at = created_at;
        return this;
    }
    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public Answer setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
        return this;
    }

    public Answer setAnswer_explanation(String answer_explanation) {
        this.answer_explanation = answer_explanation;
        return this;
    }

    public String getAnswer_explanation() {
        return answer_explanation;
    }

    public Answer setHas_image(boolean has_image) {
        this.has_image = has_image;
        return this;
    }

    public boolean getHas_image() {
        return has_image;
    }

    @Override
    public String getAssociatedImageFileName() {
        return String.format(IMAGE_FILE_NAME_TEMPLATE, remote_id);
    }

    @Override
    public void downloadAssociatedImages(Context context) {

        if( !has_image ) {
            return;
        }

        // Download the answer image only if no image asset record for this answer
        // is at least as new as updated_at.
        // The download runs in the background
        ContentResolver resolver = context.getContentResolver();
        // Matches records in the ANSWER category for this answer's remote id whose updated_at is
        // not older than this answer's; any such row means the stored image is current.
        String whereClause = ImageAsset.COLUMNS.updated_at.name() +">=? AND "+ImageAsset.COLUMNS.parent_remote_id +"=? AND "+ImageAsset.COLUMNS.parent_category.name() +"=?";
        String[] whereArgs =  new String[] {updated_at, String.valueOf(remote_id), ImageAsset.IMAGE_CATEGORY.ANSWER.name()};
        Cursor cursor = resolver.query(HSContentProviderContract.URI_IMAGE_ASSETS, null, whereClause, whereArgs, null);
        // Only an empty result starts a download; one or more matching records suppress it.
        if( cursor.getCount() <= 0) {
            // download the file - we weren't able to find a valid record
            File dest = new File(context.getCacheDir(), getAssociatedImageFileName());
            BitmapRequest request = new BitmapRequest(String.format(MainApplication.getInstance().HS_API_URLS.IMAGE_DOWNLOAD_URL, "answer", String.valueOf(getRemote_id())), dest);
            // The listener gets the file name and this answer, which ties the downloaded bitmap
            // back to this node; the cursor is closed right after queuing.
            NotificationSyncService.SPICE_MANAGER.execute(request, new BitmapRequestListener(context, getAssociatedImageFileName(), this));
        }
        cursor.close();
    }

    @Override
    public ImageAsset asImageAsset() {
        // Builds the asset record for this answer's image with the same category, remote id and
        // updated_at that downloadAssociatedImages queries on. A stored copy of it therefore
        // satisfies that query and stops later downloads for the same updated_at.
        ImageAsset asset = new ImageAsset();
        asset.setParent_category(ImageAsset.IMAGE_CATEGORY.ANSWER)
                .setParent_remote_id(this.remote_id)
                .setUpdated_at(this.updated_at)
                .setStatus(STATUS.SYNCED);
        return asset;
    }

    @Override
    public String toString() {
        // Gson serializes the fields reflectively, inherited ones included, into a JSON string.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    @Override
    public ContentValues toContentValue() {
        // _id is left out so the provider assigns the local id. mStatus must be set beforehand,
        // because its name is stored and a null status would throw.
        ContentValues values = new ContentValues();
        values.put(COLUMNS.remote_id.name(), remote_id);
        values.put(COLUMNS.objective_id.name(), objective_id);
        values.put(COLUMNS.objective_remote_id.name(), objective_remote_id);
        values.put(COLUMNS.status.name(), mStatus.name());
        values.put(COLUMNS.answer_text.name(), answer_text);
        // Booleans go in as ContentValues booleans; fromCursor reads them back with getInt and
        // treats any value above zero as true.
        values.put(COLUMNS.is_correct.name(), is_correct);
        values.put(COLUMNS.answer_order.name(), order);
        values.put(COLUMNS.created_at.name(), created_at);
        values.put(COLUMNS.updated_at.name(), updated_at);
        values.put(COLUMNS.answer_explanation.name(), answer_explanation);
        values.put(COLUMNS.has_image.name(), has_image);
        return values;
    }

    /**
     * Returns null instead of throwing when the status text is not a STATUS name
     * (IllegalArgumentException) or is null (NullPointerException from valueOf). The cursor must
     * have been built with the full COLUMNS projection in enum order.
     */
    public static Answer fromCursor(Cursor cursor) {
        Answer answer = null;

        try {
            // Status is parsed first, so a row with a bad status fails before any Answer object is
            // made.
            STATUS status = STATUS.valueOf(cursor.getString(COLUMNS.status.ordinal()));
            long localId = cursor.getLong(COLUMNS._id.ordinal());
            long remoteId = cursor.getLong(COLUMNS.remote_id.ordinal());
            long objectiveId = cursor.getLong(COLUMNS.objective_id.ordinal());
            long objectiveRemoteId = cursor.getLong(COLUMNS.objective_remote_id.ordinal());
            String answerText = cursor.getString(COLUMNS.answer_text.ordinal());
            boolean isCorrect = cursor.getInt(COLUMNS.is_correct.ordinal()) > 0;
            int order = cursor.getInt(COLUMNS.answer_order.ordinal());
            String createdAt = cursor.getString(COLUMNS.created_at.ordinal());
            String updatedAt = cursor.getString(COLUMNS.updated_at.ordinal());
            String answerExplnation = cursor.getString(COLUMNS.answer_explanation.ordinal());
            boolean hasImage = cursor.getInt(COLUMNS.has_image.ordinal()) > 0;

            answer = new Answer();
            answer.setStatus(status);
            answer.setId(localId);
            answer.setRemote_id(remoteId)
                    .setObjective_id(objectiveId)
                    .setObjective_remote_id(objectiveRemoteId)
                    .setAnswer_text(answerText)
                    .setIs_correct(isCorrect)
                    .setOrder(order)
                    .setCreated_at(createdAt)
                    .setUpdated_at(updatedAt)
                    .setAnswer_explanation(answerExplnation)
                    .setHas_image(hasImage);
        } catch(IllegalArgumentException | NullPointerException e) {
            // the row does not hold a valid answer
        }
        return answer;
    }
}
