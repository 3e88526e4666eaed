// Stand-in for the platform's data type provider; the dictionaries of this module need nothing from it.
package com.torneno.type;

public class ExtendedDataTypeProvider {
}
