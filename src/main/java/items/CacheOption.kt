/*
 * Mutable holder for one selectable cache option with an id, a type and a label.
 */
package items

class CacheOption {
    var id = 0
    var type = ""
    var label = ""
}
