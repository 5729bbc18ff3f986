/*
 * Models a profile document record as an Entity. The shared gson instance reads and writes it as
 * JSON, fixed endpoints take saves and removals, and the Field methods expose its name, doctor,
 * date and uploaded file for display. The file row is a Field_Document that carries the path
 * together with the names.
 */
package com.ixvoro.ixvoro.entities.profile;

import android.content.Context;

import com.ixvoro.ixvoro.R;
import com.ixvoro.ixvoro.entities.Entity;
import com.ixvoro.ixvoro.entities.Field;
import com.ixvoro.ixvoro.utils.APIHelper;
import com.ixvoro.ixvoro.utils.Helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class Document extends Entity {
    String DocumentName;
    String DoctorName;
    Date DateDocument;
    String UploadedFilePath;
    String UploadedFileName;

    /**
     * A failed parse or a null argument is printed and returns null.
     */
    public static Document fromJson(JSONObject documentJson) {
        Document document = null;
        try {
            document = APIHelper.gson.fromJson(documentJson.toString(), Document.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return document;

    }

    @Override
    public String getJson() {
        // How DateDocument is written depends on the date settings of the shared gson instance.
        return APIHelper.gson.toJson(this);
    }

    @Override
    public String getSaveUrl() {
        return "https://medid.example/tagapi/api/UI/SaveDocument";
    }

    @Override
    public String getDeleteUrl() {
        return "https://medid.example/tagapi/api/UI/RemoveDocument";
    }

    public String getDocumentName() {
        return DocumentName;
    }

    public void setDocumentName(String documentName) {
        DocumentName = documentName;
    }

    public String getDoctorName() {
        return DoctorName;
    }

    public void setDoctorName(String doctorName) {
        DoctorName = doctorName;
    }

    public String getUploadedFilePath() {
        return UploadedFilePath;
    }

    public void setUploadedFilePath(String uploadedFilePath) {
        UploadedFilePath = uploadedFilePath;
    }

    public String getUploadedFileName() {
        return UploadedFileName;
    }

    public void setUploadedFileName(String uploadedFileName) {
        UploadedFileName = uploadedFileName;
    }

    public Date getDateDocument() {
        return DateDocument;
    }

    public void setDateDocument(Date dateDocument) {
        DateDocument = dateDocument;
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEqual = false;
        try {
            // Compares by the id inherited from Entity. When the id or the argument is null, or
            // the argument is not a Document, the exception makes it fall back to identity.
            isEqual = getId().equals(((Document) obj).getId());
        } catch (Exception ex) {
            isEqual = super.equals(obj);
        }
        return isEqual;
    }

    @Override
    public Field getPrimaryField() {
        return new Field("Document Name: ", getDocumentName(), Field.Field_String);
    }

    @Override
    public Field getSecondaryField() {
        return new Field("Doctor Name: ", getDoctorName(), Field.Field_String);
    }

    @Override
    public Field getUpdatedDateField() {
        return new Field("Last Updated: ", getDateUpdated(), Field.Field_Date);
    }

    @Override
    public List<Field> getAllFields(Context context) {
        // Rows come in the order date, name, doctor, file. The date only needs to be non-null, and
        // the doctor row is added even when DoctorName is null or empty, so the list always has at
        // least one row.
        List<Field> fields = new ArrayList<>();

        // The file entry also carries the document and file names.
        if (DateDocument != null) fields.add(new Field(context.getString(R.string.date), DateDocument, Field.Field_Date));
        if (Helper.isValid(DocumentName)) fields.add(new Field(context.getString(R.string.document_name), DocumentName, Field.Field_String));
        fields.add(new Field(context.getString(R.string.doctor_name), DoctorName, Field.Field_String));
        // Unlike the other rows, this Field takes five arguments: the label, the path, the
        // document name, the file name and the document type.
        if (Helper.isValid(UploadedFilePath)) fields.add(new Field(context.getString(R.string.document), UploadedFilePath, DocumentName, UploadedFileName, Field.Field_Document));

        return fields;
    }
}
