/*
 * Pairs each supported bank with its drawable logo and its display name. The logo id is also how a
 * bank is looked up: the deposit flow shows `getResourceId()`, and `getBanco` maps an id back to
 * its constant.
 */
package mx.com.draledor.c.depositos;

import mx.com.draledor.R;

public enum Banco {
    BANAMEX          (R.drawable.banco_banamex,      "BANAMEX"),
    BBVA_BANCOMER    (R.drawable.banco_bancomer,     "BBVA BANCOMER"),
    HSBC             (R.drawable.banco_hsbc,         "HSBC"),
    BANORTE          (R.drawable.banco_banorte,      "BANORTE"),
    SANTANDER        (R.drawable.banco_santander,    "SANTANDER SERFIN"),
    IXE              (R.drawable.banco_ixe,          "IXE BANCO"),
    SCOTIABANK       (R.drawable.banco_scotiabank,   "SCOTIABANK INVERLAT"),
    BANCO_AZTECA     (R.drawable.banco_azteca,       "BANCO AZTECA");

    private final int resourceId;
    private final String name;

    Banco(int resourceId, String name) {
        this.resourceId = resourceId;
        this.name = name;
    }

    public int getResourceId() {
        return this.resourceId;
    }

    public String getName(){
        return this.name;
    }

    /**
     * Linear scan over the eight constants. Returns the first bank whose logo id matches, or null
     * when no constant uses that id.
     */
    public static Banco getBanco(int resourceId){
        for (Banco banco : Banco.values()){
            if(banco.getResourceId() == resourceId){
                return banco;
            }
        }
        return null;
    }
}
