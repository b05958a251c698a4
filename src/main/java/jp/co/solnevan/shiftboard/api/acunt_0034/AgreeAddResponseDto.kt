/*
 * A successful agree-add response is decoded into this type, which holds no fields.
 */
package jp.co.solnevan.shiftboard.api.acunt_0034

class AgreeAddResponseDto constructor()
