/*
 * Works out which branded variant of the app is running by comparing the installed package's label
 * against two brand name strings, and picks the matching menu logo. Everything is decided once in
 * the constructor, and the getters only read the stored name, kind and logo id. When the label
 * cannot be read, or matches neither brand, the app is treated as the SmartRAM variant.
 */
package mx.com.draledor.c.app;

import android.content.Context;
import android.content.pm.PackageManager;

import mx.com.draledor.R;

public class ApplicationInfo
{
  private enum TipoApplicacion    { SmartRAM, RAMCelaris, RecargaMas }
  
  private int                     appLogo;
  private String                  appName;
  private TipoApplicacion         appKind;
  
  public ApplicationInfo(Context context)
  {
    PackageManager pm = context.getApplicationContext().getPackageManager();
    android.content.pm.ApplicationInfo ai = null;
    
    // A failed lookup of the app's own package is swallowed here, leaving ai null so that the
    // fallback branch below takes the name from the app_name resource.
    try {
      ai = pm.getApplicationInfo(context.getApplicationContext().getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      ;
    }
    if (ai == null) {
      appName = context.getResources().getString(R.string.app_name);
      appKind = TipoApplicacion.SmartRAM;
      appLogo = R.drawable.logo_smart_ram;
    } else {
      appName = (String) pm.getApplicationLabel(ai);
      if (appName.equals(context.getResources().getString(R.string.app_name_celaris))) {
        appKind = TipoApplicacion.RAMCelaris;
        appLogo = R.drawable.logo_sram_celaris;
      } else if (appName.equals(context.getResources().getString(R.string.app_name_mascel))) {
        appKind = TipoApplicacion.RecargaMas;
        appLogo = R.drawable.logo_sram_mascel;
      } else {
        appKind = TipoApplicacion.SmartRAM;
        appLogo = R.drawable.logo_smart_ram;
      }
    }
    
  }
  public String getApplicationName()
  {
    return new String(appName);
  }
  
  public boolean isSmartRAM() {
    return appKind == TipoApplicacion.SmartRAM;
  }
  
  public boolean isRecargaMAS() {
    return appKind == TipoApplicacion.RecargaMas;
  }
  
  public boolean isCelarisRAM() {
    return appKind == TipoApplicacion.RAMCelaris;
  }
  public int getApplicationMenuIconID() {
    return appLogo;
  }

}
