/*
 * Handles the server's answer to a license claim for one project. When a license id comes back and
 * the user already holds claimed contracts, it releases the first one and leaves recording the new
 * contract to LicenseRegistrationCallback, which reads this object's fields. When the user holds
 * no contracts, it records the new contract directly. A missing license id or a failed request
 * selects the project and shows an error alert. The progress dialog is dismissed in every path
 * except a successful release.
 */
package com.dradenia.edscore.dashboard;

import android.app.ProgressDialog;

import com.dradenia.model.networkapi.ClaimLicenseResponse;

import java.util.HashMap;
import java.util.Iterator;

import retrofit.RetrofitError;

import unnamed.AppConfig;
import unnamed.DradeNiaApi;
import unnamed.ProjectSync;
import unnamed.UserDocumentStore;

public class LicenseClaimCallback implements DradeNiaApi.ResultCallback {
     /**
      * Fields are public final because LicenseRegistrationCallback reads them to finish the claim
      * after a release.
      */
     public final EDDashBoardActivity activity;
     public final HashMap claimedContracts;
     public final UserDocumentStore userDocumentStore;
     public final String        projectId;
     public final ProjectSync   project;
     public final ProgressDialog dialog;

     public LicenseClaimCallback(EDDashBoardActivity aActivity, final HashMap map, final UserDocumentStore userDocumentStore, final String projectId, final ProjectSync projectSync, final ProgressDialog dialog) {
         this.activity = aActivity;
         this.claimedContracts = map;
         this.userDocumentStore = userDocumentStore;
         this.projectId = projectId;
         this.project = projectSync;
         this.dialog = dialog;
     }

     /**
      * @brief Callback called when the license claim request returns a response
      */
     @Override
     public void onSuccess(Object result) {
         String licenseId = ((ClaimLicenseResponse) result).getLicenseId();
         if(licenseId != null) {
             if(claimedContracts != null) {
                 String id = null;
                 String name = null;
                 Iterator<String> itr = claimedContracts.keySet().iterator();
                 // Only the first entry of the claimed-contracts map is released. With an empty
                 // map nothing is released or recorded and the project is not selected.
                 if(itr.hasNext()) {
                     id = itr.next().toString();
                     name = (String) claimedContracts.get(id);
                 }
                 if (id != null && name != null) {
                     DradeNiaApi.getInstance().releaseLicense(id, name, new LicenseRegistrationCallback(this, licenseId));
                 }
             } else {
                 final HashMap<String, String> newClaimedContracts = new HashMap<>();
                 newClaimedContracts.put(projectId, licenseId);
                 userDocumentStore.addClaimedContracts(newClaimedContracts);
                 AppConfig.getInstance().selectProject(project);
                activity.showAlert(null);
             }
         } else {
             AppConfig.getInstance().selectProject(project);
             activity.showAlert("Not able to claim license. Please try again later!");
         }

         // The dialog is dismissed here even when a release is still in progress.
         if (dialog != null && dialog.isShowing()) {
             dialog.dismiss();
         }
     }
     /**
      * @brief Callback called when the license claim request fails
      */

     @Override
     public void onFailure(RetrofitError error) {
         // A failed request still selects the project, so the user can open it while the alert
         // explains the failure.
         AppConfig.getInstance().selectProject(project);
         activity.showAlert("Not able to connect to server. Please try again later!");
         if (dialog != null && dialog.isShowing()) {
             dialog.dismiss();
         }
     }
}
