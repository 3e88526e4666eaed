// Stand-in for the platform's type service; the dictionaries of this module need nothing from it.
package com.torneno.type;

public class ExtendedTypeService {
}
