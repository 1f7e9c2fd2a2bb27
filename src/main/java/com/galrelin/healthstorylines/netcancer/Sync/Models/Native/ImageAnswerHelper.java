/*
 * Builds image answers by pairing answer rows from the content provider with JPEG files in the
 * app's private files directory named after each answer's remote id. One method reads the answers
 * of a single objective in answer_order and returns a list. The other reads every answer image
 * asset and returns a map keyed by parent remote id. In both methods a row whose file is missing
 * is dropped without logging. Other IO errors are printed and the loop continues with the next
 * row.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Models.Native;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Answer;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.ImageAsset;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageAnswerHelper
{
    /**
     * Label text, decoded image and remote answer id for one image answer.
     */
    public static class ImageAnswer
    {
        public String label;
        public Bitmap bitmap;
        public long id;
    }

    /**
     * Keeps only answers whose image file can be opened: if answers 5 and 7 match and only
     * Answer_5.jpg exists, the list holds one item.
     */
    public static List<ImageAnswer> setupImageAnswerList(Context context, long objectiveRemoteId)
    {
        List<ImageAnswer> imageAnswers = new ArrayList<>();

        ContentResolver resolver = context.getContentResolver();
        String selection = "objective_remote_id=?";
        String[] selectionArgs = {String.valueOf(objectiveRemoteId)};
        String sortOrder = "answer_order ASC";
        Cursor answerCursor = resolver.query(HSContentProviderContract.URI_ANSWERS, null, selection, selectionArgs, sortOrder);
        while(answerCursor.moveToNext())
        {
            Answer answer = Answer.fromCursor(answerCursor);

            Bitmap bitmap;
            // For example, remote id 42 opens Answer_42.jpg.
            String filename = String.format("Answer_%d.jpg", answer.getRemote_id());
            try {
                // openFileInput throws FileNotFoundException when the file is absent, which skips
                // this answer.
                FileInputStream fileInputStream = context.getApplicationContext().openFileInput(filename);
                // decodeStream returns null for data it cannot decode, so an item can still be
                // added with a null bitmap.
                bitmap = BitmapFactory.decodeStream(fileInputStream);

                ImageAnswer imageAnswer = new ImageAnswer();
                imageAnswer.label = answer.getAnswer_text();
                imageAnswer.bitmap = bitmap;
                imageAnswer.id = answer.getRemote_id();
                imageAnswers.add(imageAnswer);

                fileInputStream.close();

            } catch (FileNotFoundException exception) {
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        answerCursor.close();

        return imageAnswers;
    }

    /**
     * A later row with the same parent remote id replaces the earlier entry, because HashMap.put
     * overwrites.
     */
    public static Map<Long, ImageAnswer> setupImageAnswerMap(Context context)
    {
        Map<Long, ImageAnswer> imageAnswers = new HashMap<>();

        ContentResolver resolver = context.getContentResolver();

        // The column order here fixes the indexes read below: index 0 is the parent remote id and
        // index 1 is the answer text.
        String[] projection = {ImageAsset.COLUMNS.parent_remote_id.name(), Answer.COLUMNS.answer_text.name()};
        Cursor imageAssetCursor = resolver.query(HSContentProviderContract.URI_ANSWER_IMAGE_ASSETS, projection, null, null, null);
        if (imageAssetCursor != null)
        {
            while (imageAssetCursor.moveToNext())
            {
                long parentRemoteId = imageAssetCursor.getLong(0);
                String answerText = imageAssetCursor.getString(1);

                Bitmap bitmap;
                String filename = String.format("Answer_%d.jpg", parentRemoteId);
                try {
                    FileInputStream fileInputStream = context.getApplicationContext().openFileInput(filename);
                    bitmap = BitmapFactory.decodeStream(fileInputStream);

                    ImageAnswer imageAnswer = new ImageAnswer();
                    imageAnswer.label = answerText;
                    imageAnswer.bitmap = bitmap;
                    imageAnswer.id = parentRemoteId;
                    imageAnswers.put(imageAnswer.id, imageAnswer);

                    fileInputStream.close();

                } catch (FileNotFoundException exception) {
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            imageAssetCursor.close();
        }

        return imageAnswers;
    }

}
