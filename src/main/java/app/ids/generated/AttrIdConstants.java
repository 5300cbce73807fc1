/*
 * Holds a flat table of constants and does no work of its own: 382 scalar int fields, each between
 * 0 and 61, followed by int arrays whose elements fall in two bands, one near 16.8 million and one
 * just above 2.13 billion. No field is computed from another, and nothing here changes state, so
 * callers may read the fields in any order. The scalars are compile-time constants, so their
 * values are copied into the bytecode of every class that reads them. The arrays are objects
 * created once when the class initialises, and callers reach them through this class at run time.
 */
package app.ids.generated;

/**
 * The class is final, so it cannot be subclassed, and every member is static. No initialiser
 * refers to another field, so fields can be moved around without changing any value. Because the
 * scalars are inlined into the classes that read them, changing one here takes effect elsewhere
 * only after those classes are recompiled.
 */
public final class AttrIdConstants {
  /**
   * Scalar values repeat: attrId005, attrId006 and attrId012 are all 0, for example. A value
   * therefore cannot be mapped back to one name. A switch that uses two of these fields with equal
   * values as case labels will not compile.
   */
  public static final int attrId001 = 2;
  public static final int attrId002 = 44;
  public static final int attrId003 = 14;
  public static final int attrId004 = 1;
  public static final int attrId005 = 0;
  public static final int attrId006 = 0;
  public static final int attrId007 = 12;
  public static final int attrId008 = 3;
  public static final int attrId009 = 7;
  public static final int attrId010 = 10;
  public static final int attrId011 = 11;
  public static final int attrId012 = 0;
  public static final int attrId013 = 15;
  public static final int attrId014 = 6;
  public static final int attrId015 = 14;
  public static final int attrId016 = 23;
  public static final int attrId017 = 2;
  public static final int attrId018 = 32;
  public static final int attrId019 = 58;
  public static final int attrId020 = 9;
  public static final int attrId021 = 16;
  /**
   * Names are not in numeric order. attrId376 sits between attrId021 and attrId023, and there is
   * no attrId022. The same pattern recurs further down (attrId377, attrId378 and others), so find
   * a field by searching for its name, not by its position.
   */
  public static final int attrId376 = 32;
  public static final int attrId023 = 12;
  public static final int attrId024 = 1;
  public static final int attrId025 = 13;
  public static final int attrId026 = 12;
  public static final int attrId027 = 4;
  public static final int attrId028 = 39;
  public static final int attrId029 = 7;
  public static final int attrId030 = 3;
  public static final int attrId031 = 5;
  public static final int attrId032 = 3;
  public static final int attrId033 = 7;
  public static final int attrId034 = 1;
  public static final int attrId035 = 4;
  public static final int attrId036 = 1;
  public static final int attrId037 = 7;
  public static final int attrId038 = 6;
  public static final int attrId039 = 15;
  public static final int attrId040 = 17;
  public static final int attrId041 = 21;
  public static final int attrId042 = 12;
  public static final int attrId043 = 40;
  public static final int attrId044 = 0;
  public static final int attrId045 = 8;
  public static final int attrId046 = 18;
  public static final int attrId047 = 0;
  public static final int attrId048 = 2;
  public static final int attrId049 = 22;
  public static final int attrId050 = 50;
  public static final int attrId051 = 6;
  public static final int attrId052 = 30;
  public static final int attrId053 = 6;
  public static final int attrId054 = 10;
  public static final int attrId055 = 2;
  public static final int attrId056 = 4;
  public static final int attrId057 = 13;
  public static final int attrId058 = 9;
  public static final int attrId059 = 3;
  public static final int attrId060 = 48;
  public static final int attrId061 = 11;
  public static final int attrId062 = 5;
  public static final int attrId063 = 3;
  public static final int attrId064 = 4;
  public static final int attrId065 = 24;
  public static final int attrId066 = 46;
  public static final int attrId067 = 16;
  public static final int attrId068 = 9;
  public static final int attrId069 = 7;
  public static final int attrId070 = 24;
  /**
   * attrId377 takes the slot between attrId070 and attrId072, so the numbers in the names say
   * nothing about where a field is declared.
   */
  public static final int attrId377 = 36;
  public static final int attrId072 = 1;
  public static final int attrId073 = 0;
  public static final int attrId074 = 34;
  public static final int attrId075 = 3;
  public static final int attrId076 = 4;
  public static final int attrId077 = 2;
  public static final int attrId078 = 14;
  public static final int attrId079 = 22;
  public static final int attrId080 = 8;
  public static final int attrId081 = 15;
  public static final int attrId082 = 2;
  public static final int attrId083 = 9;
  public static final int attrId084 = 20;
  public static final int attrId085 = 2;
  public static final int attrId378 = 2;
  public static final int attrId087 = 3;
  public static final int attrId088 = 6;
  public static final int attrId089 = 0;
  public static final int attrId090 = 0;
  public static final int attrId091 = 2;
  public static final int attrId092 = 0;
  public static final int attrId379 = 0;
  public static final int attrId094 = 43;
  public static final int attrId095 = 5;
  public static final int attrId096 = 1;
  public static final int attrId097 = 2;
  public static final int attrId098 = 1;
  public static final int attrId099 = 0;
  public static final int attrId100 = 10;
  public static final int attrId101 = 1;
  public static final int attrId102 = 26;
  public static final int attrId103 = 25;
  public static final int attrId104 = 3;
  public static final int attrId105 = 4;
  public static final int attrId106 = 49;
  public static final int attrId380 = 10;
  public static final int attrId108 = 2;
  public static final int attrId109 = 0;
  public static final int attrId110 = 3;
  public static final int attrId111 = 17;
  public static final int attrId112 = 4;
  public static final int attrId113 = 11;
  public static final int attrId114 = 27;
  public static final int attrId115 = 29;
  public static final int attrId116 = 0;
  public static final int attrId117 = 8;
  public static final int attrId118 = 8;
  public static final int attrId119 = 1;
  public static final int attrId120 = 12;
  public static final int attrId121 = 38;
  public static final int attrId122 = 9;
  public static final int attrId123 = 1;
  public static final int attrId124 = 0;
  public static final int attrId125 = 1;
  public static final int attrId126 = 7;
  public static final int attrId127 = 15;
  public static final int attrId128 = 25;
  public static final int attrId129 = 2;
  public static final int attrId130 = 3;
  public static final int attrId131 = 19;
  public static final int attrId132 = 9;
  public static final int attrId133 = 0;
  public static final int attrId134 = 16;
  public static final int attrId135 = 2;
  public static final int attrId381 = 5;
  public static final int attrId137 = 2;
  public static final int attrId138 = 7;
  public static final int attrId139 = 4;
  public static final int attrId140 = 0;
  public static final int attrId141 = 12;
  public static final int attrId142 = 7;
  public static final int attrId143 = 8;
  public static final int attrId144 = 8;
  public static final int attrId145 = 45;
  public static final int attrId146 = 8;
  public static final int attrId147 = 4;
  public static final int attrId148 = 0;
  public static final int attrId149 = 4;
  public static final int attrId150 = 4;
  public static final int attrId151 = 3;
  public static final int attrId152 = 17;
  public static final int attrId153 = 47;
  public static final int attrId154 = 24;
  /**
   * attrId155 holds 61, the largest scalar in the class. Every scalar therefore lies in 0..61,
   * which is a valid index range only for attrId423 (62 elements). For example, attrId001 = 2
   * would be out of bounds for the one-element attrId397.
   */
  public static final int attrId155 = 61;
  public static final int attrId156 = 15;
  public static final int attrId157 = 3;
  public static final int attrId158 = 12;
  public static final int attrId159 = 6;
  public static final int attrId160 = 1;
  public static final int attrId161 = 4;
  public static final int attrId162 = 14;
  public static final int attrId163 = 0;
  public static final int attrId164 = 6;
  public static final int attrId165 = 18;
  public static final int attrId166 = 0;
  public static final int attrId382 = 5;
  public static final int attrId168 = 7;
  public static final int attrId169 = 20;
  public static final int attrId170 = 15;
  public static final int attrId171 = 41;
  public static final int attrId172 = 9;
  public static final int attrId173 = 2;
  public static final int attrId174 = 2;
  public static final int attrId175 = 5;
  public static final int attrId176 = 2;
  public static final int attrId177 = 4;
  public static final int attrId178 = 5;
  public static final int attrId179 = 17;
  public static final int attrId180 = 6;
  public static final int attrId181 = 3;
  public static final int attrId182 = 0;
  public static final int attrId183 = 5;
  public static final int attrId184 = 35;
  public static final int attrId185 = 1;
  public static final int attrId383 = 6;
  public static final int attrId187 = 6;
  public static final int attrId188 = 7;
  public static final int attrId189 = 59;
  public static final int attrId190 = 14;
  public static final int attrId191 = 7;
  public static final int attrId192 = 8;
  public static final int attrId193 = 8;
  public static final int attrId194 = 1;
  public static final int attrId195 = 7;
  public static final int attrId196 = 35;
  public static final int attrId197 = 1;
  public static final int attrId198 = 4;
  public static final int attrId199 = 1;
  public static final int attrId200 = 9;
  public static final int attrId201 = 34;
  public static final int attrId202 = 31;
  public static final int attrId384 = 3;
  public static final int attrId385 = 2;
  public static final int attrId386 = 6;
  public static final int attrId206 = 0;
  public static final int attrId207 = 18;
  public static final int attrId208 = 1;
  public static final int attrId209 = 7;
  public static final int attrId210 = 2;
  public static final int attrId387 = 5;
  public static final int attrId212 = 10;
  public static final int attrId213 = 10;
  public static final int attrId214 = 5;
  public static final int attrId215 = 0;
  public static final int attrId216 = 9;
  public static final int attrId217 = 56;
  public static final int attrId218 = 33;
  public static final int attrId219 = 1;
  public static final int attrId220 = 4;
  public static final int attrId221 = 18;
  public static final int attrId222 = 8;
  public static final int attrId223 = 0;
  public static final int attrId224 = 0;
  public static final int attrId225 = 1;
  public static final int attrId226 = 6;
  public static final int attrId227 = 1;
  public static final int attrId228 = 0;
  public static final int attrId229 = 5;
  public static final int attrId230 = 15;
  public static final int attrId231 = 14;
  public static final int attrId232 = 8;
  public static final int attrId233 = 23;
  public static final int attrId234 = 5;
  public static final int attrId235 = 9;
  public static final int attrId236 = 60;
  public static final int attrId237 = 6;
  public static final int attrId238 = 4;
  public static final int attrId239 = 5;
  public static final int attrId240 = 1;
  public static final int attrId241 = 1;
  /**
   * attrId426 is declared after attrId241, and attrId427 to attrId432 are likewise placed among
   * the lower numbers. Their values (3, 7, 4, 0, 1, 15, 11) follow the same 0..61 range as the
   * rest.
   */
  public static final int attrId426 = 3;
  public static final int attrId242 = 0;
  public static final int attrId243 = 11;
  public static final int attrId244 = 6;
  public static final int attrId245 = 13;
  public static final int attrId246 = 2;
  public static final int attrId247 = 3;
  public static final int attrId248 = 2;
  public static final int attrId249 = 7;
  public static final int attrId250 = 12;
  public static final int attrId251 = 16;
  public static final int attrId252 = 9;
  public static final int attrId253 = 5;
  public static final int attrId254 = 1;
  public static final int attrId255 = 4;
  public static final int attrId256 = 39;
  public static final int attrId257 = 13;
  public static final int attrId258 = 1;
  public static final int attrId259 = 0;
  public static final int attrId260 = 1;
  public static final int attrId261 = 33;
  public static final int attrId262 = 26;
  public static final int attrId263 = 2;
  public static final int attrId264 = 4;
  public static final int attrId265 = 0;
  public static final int attrId266 = 11;
  public static final int attrId267 = 1;
  public static final int attrId268 = 19;
  public static final int attrId269 = 6;
  public static final int attrId270 = 0;
  public static final int attrId271 = 36;
  public static final int attrId272 = 1;
  public static final int attrId273 = 16;
  public static final int attrId274 = 6;
  public static final int attrId275 = 10;
  public static final int attrId276 = 19;
  public static final int attrId277 = 4;
  public static final int attrId278 = 1;
  public static final int attrId427 = 7;
  public static final int attrId279 = 42;
  public static final int attrId280 = 1;
  public static final int attrId281 = 27;
  public static final int attrId282 = 2;
  public static final int attrId283 = 3;
  public static final int attrId284 = 5;
  public static final int attrId285 = 19;
  public static final int attrId286 = 2;
  public static final int attrId287 = 9;
  public static final int attrId288 = 14;
  public static final int attrId289 = 19;
  public static final int attrId290 = 5;
  public static final int attrId291 = 3;
  public static final int attrId292 = 6;
  public static final int attrId293 = 20;
  public static final int attrId294 = 21;
  public static final int attrId295 = 22;
  public static final int attrId296 = 2;
  public static final int attrId428 = 4;
  public static final int attrId297 = 1;
  public static final int attrId298 = 3;
  public static final int attrId299 = 18;
  public static final int attrId300 = 5;
  public static final int attrId301 = 4;
  public static final int attrId302 = 9;
  public static final int attrId303 = 55;
  public static final int attrId304 = 1;
  public static final int attrId305 = 1;
  public static final int attrId306 = 2;
  public static final int attrId307 = 8;
  public static final int attrId308 = 11;
  public static final int attrId309 = 10;
  public static final int attrId310 = 17;
  public static final int attrId311 = 57;
  public static final int attrId312 = 0;
  public static final int attrId313 = 1;
  public static final int attrId314 = 28;
  public static final int attrId315 = 8;
  public static final int attrId316 = 21;
  public static final int attrId317 = 5;
  public static final int attrId318 = 6;
  public static final int attrId319 = 3;
  public static final int attrId320 = 9;
  public static final int attrId321 = 10;
  public static final int attrId322 = 40;
  public static final int attrId429 = 0;
  public static final int attrId323 = 54;
  public static final int attrId324 = 5;
  public static final int attrId325 = 13;
  public static final int attrId326 = 0;
  public static final int attrId327 = 0;
  public static final int attrId328 = 3;
  public static final int attrId329 = 13;
  public static final int attrId330 = 2;
  public static final int attrId331 = 4;
  public static final int attrId332 = 11;
  public static final int attrId430 = 1;
  public static final int attrId333 = 0;
  public static final int attrId334 = 38;
  public static final int attrId335 = 10;
  public static final int attrId336 = 16;
  public static final int attrId337 = 20;
  public static final int attrId338 = 7;
  public static final int attrId339 = 11;
  public static final int attrId340 = 1;
  public static final int attrId341 = 2;
  public static final int attrId342 = 8;
  public static final int attrId343 = 14;
  public static final int attrId344 = 7;
  public static final int attrId345 = 10;
  public static final int attrId346 = 6;
  public static final int attrId347 = 0;
  public static final int attrId348 = 0;
  public static final int attrId349 = 37;
  public static final int attrId350 = 20;
  public static final int attrId351 = 13;
  public static final int attrId352 = 6;
  public static final int attrId353 = 8;
  public static final int attrId354 = 3;
  public static final int attrId355 = 30;
  public static final int attrId356 = 11;
  public static final int attrId357 = 0;
  public static final int attrId358 = 29;
  public static final int attrId359 = 0;
  public static final int attrId360 = 23;
  public static final int attrId361 = 3;
  public static final int attrId362 = 9;
  public static final int attrId363 = 16;
  public static final int attrId364 = 8;
  public static final int attrId365 = 3;
  public static final int attrId366 = 10;
  public static final int attrId367 = 0;
  public static final int attrId368 = 2;
  public static final int attrId369 = 5;
  public static final int attrId370 = 28;
  public static final int attrId371 = 0;
  public static final int attrId372 = 16;
  public static final int attrId373 = 51;
  public static final int attrId374 = 31;
  public static final int attrId375 = 12;
  public static final int attrId431 = 15;
  public static final int attrId432 = 11;
  /**
   * Each array below lists its elements in strictly ascending order with no repeats. Elements from
   * the lower band always come before those from the upper band. Keep that order when editing,
   * because any lookup that relies on sorted input, such as Arrays.binarySearch, returns wrong
   * results on unsorted data. This first array has 8 elements, 3 of them in the lower band.
   */
  public static final int[] styleResId00 = {
    16842964,  16843919,  16844096,  2130903325,  2130903345,  2130903546,  2130903547,  2130903742
  };
  /**
   * The last three of its 11 elements (2130903636, 2130903638, 2130903639) are exactly the
   * contents of attrId400. Editing one of these arrays does not update the other.
   */
  public static final int[] attrId388 = {
    2130903544,  2130903545
  };
  /**
   * The 7 elements are all in the upper band. None of them appears in the other short arrays near
   * it.
   */
  public static final int[] attrId389 = {
    2130903100,  2130903110,  2130903112,  2130903426,  2130903592,  2130903625,  2130903881
  };
  public static final int[] attrId390 = {
    2130903108,  2130903325,  2130903355,  2130903356,  2130903357,  2130903358,  2130903359,  2130903419,  2130903636,  2130903638,  2130903639
  };
  /**
   * attrIdSet06 shares 2130903325, 2130903451, 2130903456, 2130903457, 2130903474 and 2130903600
   * with attrIdSet27. Apart from 2130903108, every element lies between 2130903325 and 2130903600.
   */
  public static final int[] attrIdSet06 = {
    2130903108,  2130903325,  2130903451,  2130903454,  2130903456,  2130903457,  2130903460,  2130903472,  2130903473,  2130903474,  2130903479,  2130903600
  };
  /**
   * Opens with one lower-band value, 16843840, followed by 12 upper-band values. It ends with the
   * pair 2130903702, 2130903705, which also forms all of attrId409.
   */
  public static final int[] attrIdSet08 = {
    16843840,  2130903108,  2130903121,  2130903122,  2130903123,  2130903124,  2130903125,  2130903127,  2130903128,  2130903129,  2130903403,  2130903702,  2130903705
  };
  /**
   * Starts with the lower-band pair 16843071, 16843072, which attrId425 also contains.
   */
  public static final int[] attrIdSet10 = {
    16843071,  16843072,  2130903161,  2130903162,  2130903163,  2130903165,  2130903166,  2130903167,  2130903248,  2130903249,  2130903250,  2130903251,  2130903252
  };
  /**
   * At 41 elements this is the second longest array. Six lower-band values lead, and its first
   * element, 16842804, also starts attrId411, attrId424 and attrId425.
   */
  public static final int[] attrId391 = {
    16842804,  16842904,  16842923,  16843039,  16843087,  16843237,  2130903173,  2130903174,  2130903175,  2130903176,  2130903178,  2130903179,  2130903180,  2130903182,  2130903183,  2130903184,  2130903185,  2130903186,  2130903187,  2130903188,  2130903193,  2130903194,  2130903195,  2130903197,  2130903200,  2130903201,  2130903202,  2130903203,  2130903204,  2130903205,  2130903206,  2130903336,  2130903417,  2130903429,  2130903433,  2130903687,  2130903702,  2130903705,  2130903709,  2130903815,  2130903819
  };
  /**
   * Shares 2130903701 and 2130903716 with attrId403, which is declared later.
   */
  public static final int[] attrId392 = {
    2130903172,  2130903189,  2130903190,  2130903191,  2130903701,  2130903715,  2130903716
  };
  public static final int[] attrId393 = {
    2130903210,  2130903211,  2130903253,  2130903346,  2130903347,  2130903348,  2130903349,  2130903350,  2130903351,  2130903352,  2130903595,  2130903691,  2130903693,  2130903743,  2130903837,  2130903838,  2130903852
  };
  public static final int[] attrId394 = {
    2130903488,  2130903489
  };
  public static final int[] attrId395 = {
    2130903325,  2130903353,  2130903417,  2130903709,  2130903713
  };
  /**
   * No scalar is named attrId093, so this name refers only to this two-element array. Its first
   * element on its own makes up attrId397.
   */
  public static final int[] attrId093 = {
    2130903119,  2130903120
  };
  /**
   * 17 elements. The first is 16842766, the same value that leads attrId416 and attrId423.
   */
  public static final int[] attrId396 = {
    16842766,  2130903108,  2130903109,  2130903130,  2130903325,  2130903336,  2130903360,  2130903361,  2130903417,  2130903427,  2130903594,  2130903671,  2130903687,  2130903702,  2130903705,  2130903709,  2130903878
  };
  public static final int[] attrId397 = {
    2130903119
  };
  public static final int[] attrId398 = {
    2130903468,  2130903550
  };
  public static final int[] attrId399 = {
    16843017,  16843264,  2130903399
  };
  public static final int[] attrId400 = {
    2130903636,  2130903638,  2130903639
  };
  public static final int[] attrId401 = {
    16843296
  };
  /**
   * 21 elements, 6 of them in the lower band. The four values 2130903702, 2130903705, 2130903744
   * and 2130903745 together form the whole of attrId415.
   */
  public static final int[] attrId402 = {
    16842964,  16843191,  16843192,  16843193,  16843194,  16843237,  2130903108,  2130903109,  2130903262,  2130903325,  2130903428,  2130903430,  2130903431,  2130903432,  2130903434,  2130903435,  2130903687,  2130903702,  2130903705,  2130903744,  2130903745
  };
  /**
   * Its second and third elements also appear in attrId392. Its first element, 2130903171, appears
   * in no other array shown.
   */
  public static final int[] attrId403 = {
    2130903171,  2130903701,  2130903716
  };
  public static final int[] attrId404 = {
    16843277,  2130903286,  2130903287,  2130903288,  2130903289,  2130903677,  2130903901,  2130903902,  2130903903
  };
  /**
   * Its four lower-band values, 16843191 to 16843194, are the same run found in attrId402.
   */
  public static final int[] attrId405 = {
    16843191,  16843192,  16843193,  16843194,  2130903452,  2130903461,  2130903462,  2130903469,  2130903470,  2130903474
  };
  /**
   * Contains every element of attrId415, with 2130903738 placed between 2130903705 and 2130903744
   * to keep ascending order.
   */
  public static final int[] attrId406 = {
    16843237,  2130903164,  2130903173,  2130903175,  2130903687,  2130903702,  2130903705,  2130903738,  2130903744,  2130903745
  };
  /**
   * attrId407 and attrId408 have identical contents but are separate array objects. Comparing them
   * with == gives false, while Arrays.equals gives true.
   */
  public static final int[] attrId407 = {
    2130903159,  2130903879
  };
  /**
   * Same two elements as attrId407. attrId418 holds only the second one, 2130903879.
   */
  public static final int[] attrId408 = {
    2130903159,  2130903879
  };
  /**
   * The pair 2130903702, 2130903705 appears in attrIdSet08, attrId391, attrId396, attrId402,
   * attrId406, attrId415 and attrId423.
   */
  public static final int[] attrId409 = {
    2130903702,  2130903705
  };
  /**
   * attrId411, declared next, repeats these two elements with 16842804 placed in front, which
   * keeps the ascending order.
   */
  public static final int[] attrId410 = {
    16844159,  2130903549
  };
  public static final int[] attrId411 = {
    16842804,  16844159,  2130903549
  };
  /**
   * 21 elements, 3 in the lower band. Most of the upper-band values form an unbroken run from
   * 2130903461 to 2130903467.
   */
  public static final int[] attrIdSet27 = {
    16842964,  16842973,  16843039,  2130903325,  2130903411,  2130903451,  2130903453,  2130903455,  2130903456,  2130903457,  2130903458,  2130903461,  2130903462,  2130903463,  2130903464,  2130903465,  2130903466,  2130903467,  2130903471,  2130903474,  2130903600
  };
  public static final int[] attrId412 = {
    2130903446
  };
  public static final int[] attrId413 = {
    2130903126
  };
  /**
   * All ten elements lie between 2130903257 and 2130903267, skipping only 2130903262. That value
   * appears in attrId402 instead.
   */
  public static final int[] attrId414 = {
    2130903257,  2130903258,  2130903259,  2130903260,  2130903261,  2130903263,  2130903264,  2130903265,  2130903266,  2130903267
  };
  /**
   * Each of its four elements is also present in both attrId402 and attrId406.
   */
  public static final int[] attrId415 = {
    2130903702,  2130903705,  2130903744,  2130903745
  };
  /**
   * Five lower-band values lead, followed by short runs in the upper band, such as 2130903823 to
   * 2130903825 and 2130903863 to 2130903866.
   */
  public static final int[] attrId416 = {
    16842766,  16842788,  16843078,  16843486,  16843487,  2130903409,  2130903410,  2130903477,  2130903478,  2130903823,  2130903824,  2130903825,  2130903829,  2130903830,  2130903831,  2130903863,  2130903864,  2130903865,  2130903866
  };
  public static final int[] attrId417 = {
    16843039,  2130903072,  2130903084,  2130903105,  2130903108,  2130903109,  2130903325,  2130903590
  };
  public static final int[] attrId418 = {
    2130903879
  };
  public static final int[] attrId419 = {
    16842754,  16842994,  16843087
  };
  /**
   * All 25 elements are upper-band values from 2130903760 to 2130903785. 2130903782 is the only
   * value in that range not listed, so the array has 25 entries, not 26.
   */
  public static final int[] attrId420 = {
    2130903760,  2130903761,  2130903762,  2130903763,  2130903764,  2130903765,  2130903766,  2130903767,  2130903768,  2130903769,  2130903770,  2130903771,  2130903772,  2130903773,  2130903774,  2130903775,  2130903776,  2130903777,  2130903778,  2130903779,  2130903780,  2130903781,  2130903783,  2130903784,  2130903785
  };
  /**
   * 12 lower-band values followed by 4 upper-band values, for 16 elements in total.
   */
  public static final int[] attrId421 = {
    16842901,  16842902,  16842903,  16842904,  16842906,  16842907,  16843105,  16843106,  16843107,  16843108,  16843692,  16844165,  2130903389,  2130903397,  2130903790,  2130903818
  };
  public static final int[] attrId422 = {
    2130903816
  };
  /**
   * The longest array, with 62 elements, so its indices run from 0 to 61. Three lower-band values
   * come first, then runs such as 2130903136 to 2130903146 (11 values) and 2130903730 to
   * 2130903734 (5 values).
   */
  public static final int[] attrId423 = {
    16842766,  16842906,  16843088,  2130903136,  2130903137,  2130903138,  2130903139,  2130903140,  2130903141,  2130903142,  2130903143,  2130903144,  2130903145,  2130903146,  2130903268,  2130903269,  2130903270,  2130903271,  2130903272,  2130903273,  2130903328,  2130903329,  2130903330,  2130903331,  2130903332,  2130903333,  2130903337,  2130903338,  2130903339,  2130903340,  2130903341,  2130903342,  2130903343,  2130903413,  2130903414,  2130903415,  2130903416,  2130903420,  2130903421,  2130903422,  2130903423,  2130903645,  2130903646,  2130903647,  2130903648,  2130903649,  2130903659,  2130903660,  2130903661,  2130903667,  2130903668,  2130903669,  2130903702,  2130903705,  2130903730,  2130903731,  2130903732,  2130903733,  2130903734,  2130903752,  2130903753,  2130903754
  };
  /**
   * Three elements. It shares its first value, 16842804, with attrId391, attrId411 and attrId425.
   */
  public static final int[] attrId424 = {
    16842804,  2130903334,  2130903335
  };
  /**
   * The final array has 7 elements: 6 in the lower band and then 2130903108. It includes 16843071
   * and 16843072, the same pair that opens attrIdSet10.
   */
  public static final int[] attrId425 = {
    16842804,  16842965,  16842998,  16843071,  16843072,  16843087,  2130903108
  };
}
