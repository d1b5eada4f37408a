package objc.HWGo.Models.jni;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import objc.HWCloud.Models.jni.CloudStatReport;
import objc.HWCloud.jni.HWCloud;
import objc.HWCore.jni.HWDataContext;
import objc.HWCore.jni.HWError;
import objc.HWCore.jni.HWErrorCompletion;
import objc.HWDatabase.jni.Databases;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest
{
    @Test
    public void localUserKeepsItsMilesAndSignInIsRefused()
    {
        HWDataContext context = new HWDataContext(true);
        context.putObject("DBManager", Databases.open(1));
        UserManager manager = new UserManager(context);
        StatReport report = new StatReport();
        report.getProperties().setValueForType(12, CloudStatReport.StatReportPropTypeMilesCount);
        boolean[] added = {false};
        manager.addReport(report, (error, success) -> added[0] = error == null && success);
        Assert.assertTrue(added[0]);
        Assert.assertEquals(12, new UserManager(context).getCurrentUser().getMilesCount());

        HWError[] error = new HWError[1];
        manager.login(manager.getCurrentUser(), (HWErrorCompletion) e -> error[0] = e);
        Assert.assertEquals(HWCloud.CloudErrorUserNeedAuthorization, error[0].getCode());
    }
}
