/*
 * Finishes a license claim after the previously claimed contract was released. On success the old
 * contracts are removed before the new project-to-license pair is recorded; on failure the new
 * pair is recorded without removing them. Both paths select the project and close the flow with
 * showAlert(null).
 */
package com.dradenia.edscore.dashboard;

import java.util.HashMap;

import retrofit.RetrofitError;

import unnamed.AppConfig;
import unnamed.DradeNiaApi;

public class LicenseRegistrationCallback implements DradeNiaApi.ResultCallback {
    public final String        licenseId;
    public final LicenseClaimCallback license;

     public LicenseRegistrationCallback(LicenseClaimCallback license, String licenseId) {
         this.license = license;
         this.licenseId = licenseId;
     }

     @Override
     public void onSuccess(Object result) {
         // The whole map given to LicenseClaimCallback is passed for removal, not only the entry
         // that was released.
         license.userDocumentStore.removeClaimedContract(license.claimedContracts);
         final HashMap<String, String> newClaimedContracts = new HashMap<>();
         newClaimedContracts.put(license.projectId, licenseId);
         license.userDocumentStore.addClaimedContracts(newClaimedContracts);

         AppConfig.getInstance().selectProject(license.project);
         license.activity.showAlert(null);
     }

     @Override
     public void onFailure(RetrofitError error) {
         // The new contract is recorded even though the old license was not released.
         final HashMap<String, String> newClaimedContracts = new HashMap<>();
         newClaimedContracts.put(license.projectId, licenseId);
         license.userDocumentStore.addClaimedContracts(newClaimedContracts);
         AppConfig.getInstance().selectProject(license.project);
         license.activity.showAlert(null);
     }
 }
