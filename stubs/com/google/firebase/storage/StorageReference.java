// Stand-in for a Firebase Storage path (the file server is not reachable here): putFile copies the file under that path in the local store folder.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(storage, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    // The upload finishes before this returns; its listeners still run on the main thread.
    public UploadTask putFile(Uri uri) {
        TaskCompletionSource<UploadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        File stored = new File(storage.root, path);
        try {
            stored.getParentFile().mkdirs();
            Files.copy(new File(uri.getPath()).toPath(), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);
            source.setResult(new UploadTask.TaskSnapshot(Uri.fromFile(stored)));
        } catch (IOException e) {
            source.setException(new FirebaseException("The file to upload could not be read: " + uri));
        }
        return new UploadTask(source.getTask());
    }
}
