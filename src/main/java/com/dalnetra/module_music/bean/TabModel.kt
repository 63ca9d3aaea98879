/*
 * Tab with an abbreviation and a mutable start and end position.
 */
package com.dalnetra.module_music.bean

data  class TabModel (
       var abbr: String?
) {
    var startPosition: Int = 0//  开始位置
    var endPosition: Int = 0//   结束位置


}
