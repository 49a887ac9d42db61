package kd.taxc.tdm.business.declaration.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The fields of an export declaration that the save algorithm reads and writes, so the host loads
 * them for the operation.
 */
public class ExportDeclarationSelectorFactory {

    public static List<String> getSelector() {
        return new ArrayList<>(Arrays.asList("freightamount", "premiumamount", "sundryamount", "currency",
                "declarationdate", "entryentity", "totalprice", "yfAmount", "bfAmount", "zfAmount", "mylaj"));
    }
}
