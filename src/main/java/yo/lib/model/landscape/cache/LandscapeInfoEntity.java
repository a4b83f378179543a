/*
 * Mutable record for one row of the landscape cache table, with one field per column;
 * LandscapeDao_Impl fills and reads the fields directly, and the initial values apply to newly
 * created entities.
 */
package yo.lib.model.landscape.cache;

import yo.lib.gl.stage.landscape.LandscapeHolder;
import yo.lib.model.landscape.api.common.model.ServerLandscapeInfo;

public class LandscapeInfoEntity {
   public long filesExpirationGmt;
   public boolean isNew;
   public boolean isNotified = true;
   public boolean isReloadPending;
   boolean isTrialDayNotificationPending = false;
   public String landscapeId;
   public LandscapeHolder.Snapshot landscapeOrientationInfo;
   public LandscapeHolder.Snapshot portraitOrientationInfo;
   public int likeStatus = 0;
   public ServerLandscapeInfo serverInfo;
   public long timestamp;
   /**
    * New entities start with 3 trial days.
    */
   public int trialDaysCounter = 3;
   public long trialTimestamp;

   public LandscapeInfoEntity() {
      // Both snapshots start non-null, so the converter can read their data without first checking
      // the snapshot itself.
      this.portraitOrientationInfo = new LandscapeHolder.Snapshot();
      this.landscapeOrientationInfo = new LandscapeHolder.Snapshot();
   }
}
