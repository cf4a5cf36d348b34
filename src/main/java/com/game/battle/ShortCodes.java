/*
 * Holds several hundred short compile-time constants and nothing else. First comes a stretch of
 * small values, laid out mostly as alternating pairs. Then comes a long stretch in which every
 * value falls between 16399 and 16438 and rises by one per name in runs. Reading
 * ShortCodes.SHORT_n copies the value into the reader at compile time without initializing this
 * class, so readers must be recompiled after a change. Many values repeat under different names,
 * and code that compares against them cannot tell those names apart.
 */
package com.game.battle;

/**
 * Because this is a class, its fields are reached as ShortCodes.SHORT_n or through a static
 * import. It declares no constructor, so Java supplies a public no-argument one, but every member
 * is static and needs no instance.
 */
public class ShortCodes {
    /**
     * SHORT_1, SHORT_2 and SHORT_3 all equal 0. If two of them appear in one switch, the compiler
     * rejects them as duplicate case labels.
     */
    public static final short SHORT_1 = 0;
    public static final short SHORT_2 = 0;
    public static final short SHORT_3 = 0;
    /**
     * SHORT_5, SHORT_7 and SHORT_9 count 1, 2, 3, and each is followed by a -1 in SHORT_6, SHORT_8
     * and SHORT_10. SHORT_4 repeats the 1 of SHORT_5.
     */
    public static final short SHORT_4 = 1;
    public static final short SHORT_5 = 1;
    public static final short SHORT_6 = -1;
    public static final short SHORT_7 = 2;
    public static final short SHORT_8 = -1;
    public static final short SHORT_9 = 3;
    public static final short SHORT_10 = -1;
    /**
     * SHORT_11 = 20 stands alone. From SHORT_12 on, each even-numbered name holds a first value
     * and the next odd-numbered name holds its partner, through SHORT_91.
     */
    public static final short SHORT_11 = 20;
    /**
     * The first four pairs, SHORT_12 to SHORT_19, have first values 2 to 5 and the same second
     * value, 100.
     */
    public static final short SHORT_12 = 2;
    public static final short SHORT_13 = 100;
    public static final short SHORT_14 = 3;
    public static final short SHORT_15 = 100;
    public static final short SHORT_16 = 4;
    public static final short SHORT_17 = 100;
    public static final short SHORT_18 = 5;
    public static final short SHORT_19 = 100;
    /**
     * The next two pairs are 19/1 and 20/1, so SHORT_21 and SHORT_23 are equal.
     */
    public static final short SHORT_20 = 19;
    public static final short SHORT_21 = 1;
    public static final short SHORT_22 = 20;
    public static final short SHORT_23 = 1;
    /**
     * SHORT_24 to SHORT_39 are eight identical 21/99 pairs. All the even names here compare equal
     * to one another, as do all their 99 partners.
     */
    public static final short SHORT_24 = 21;
    public static final short SHORT_25 = 99;
    public static final short SHORT_26 = 21;
    public static final short SHORT_27 = 99;
    public static final short SHORT_28 = 21;
    public static final short SHORT_29 = 99;
    public static final short SHORT_30 = 21;
    public static final short SHORT_31 = 99;
    public static final short SHORT_32 = 21;
    public static final short SHORT_33 = 99;
    public static final short SHORT_34 = 21;
    public static final short SHORT_35 = 99;
    public static final short SHORT_36 = 21;
    public static final short SHORT_37 = 99;
    public static final short SHORT_38 = 21;
    public static final short SHORT_39 = 99;
    /**
     * SHORT_40 to SHORT_45 again pair with 99, under the first values 1, 15 and 21.
     */
    public static final short SHORT_40 = 1;
    public static final short SHORT_41 = 99;
    public static final short SHORT_42 = 15;
    public static final short SHORT_43 = 99;
    public static final short SHORT_44 = 21;
    public static final short SHORT_45 = 99;
    /**
     * From SHORT_46 to SHORT_71 the first values count 6 to 18, one per pair. The second values
     * vary: 100, 4, 101, 100, 100, 100, 4, 100, 105, 7, 7, 8, 9. For example, SHORT_62 = 14 pairs
     * with SHORT_63 = 105.
     */
    public static final short SHORT_46 = 6;
    public static final short SHORT_47 = 100;
    public static final short SHORT_48 = 7;
    public static final short SHORT_49 = 4;
    public static final short SHORT_50 = 8;
    public static final short SHORT_51 = 101;
    public static final short SHORT_52 = 9;
    public static final short SHORT_53 = 100;
    public static final short SHORT_54 = 10;
    public static final short SHORT_55 = 100;
    public static final short SHORT_56 = 11;
    public static final short SHORT_57 = 100;
    public static final short SHORT_58 = 12;
    public static final short SHORT_59 = 4;
    public static final short SHORT_60 = 13;
    public static final short SHORT_61 = 100;
    public static final short SHORT_62 = 14;
    public static final short SHORT_63 = 105;
    public static final short SHORT_64 = 15;
    public static final short SHORT_65 = 7;
    public static final short SHORT_66 = 16;
    public static final short SHORT_67 = 7;
    public static final short SHORT_68 = 17;
    public static final short SHORT_69 = 8;
    public static final short SHORT_70 = 18;
    public static final short SHORT_71 = 9;
    /**
     * The first values jump to 31 here and count up to 34 by SHORT_78, with second values 102,
     * 102, 103, 104.
     */
    public static final short SHORT_72 = 31;
    public static final short SHORT_73 = 102;
    public static final short SHORT_74 = 32;
    public static final short SHORT_75 = 102;
    public static final short SHORT_76 = 33;
    public static final short SHORT_77 = 103;
    public static final short SHORT_78 = 34;
    public static final short SHORT_79 = 104;
    /**
     * SHORT_80 to SHORT_91 continue the first values from 35 to 40. Every second value is 1 except
     * SHORT_89 = 1000, which still fits in a short because the type reaches 32767; a literal above
     * that would not compile here without a cast.
     */
    public static final short SHORT_80 = 35;
    public static final short SHORT_81 = 1;
    public static final short SHORT_82 = 36;
    public static final short SHORT_83 = 1;
    public static final short SHORT_84 = 37;
    public static final short SHORT_85 = 1;
    public static final short SHORT_86 = 38;
    public static final short SHORT_87 = 1;
    public static final short SHORT_88 = 39;
    public static final short SHORT_89 = 1000;
    public static final short SHORT_90 = 40;
    public static final short SHORT_91 = 1;
    /**
     * SHORT_92 = 41 ends the count of first values that began at 31 with SHORT_72.
     */
    public static final short SHORT_92 = 41;
    /**
     * The first values from the 16399 to 16438 block appear here, in the order 16399, 16400,
     * 16399, 16399, 16400, before the small pairs resume at SHORT_98.
     */
    public static final short SHORT_93 = 16399;
    public static final short SHORT_94 = 16400;
    public static final short SHORT_95 = 16399;
    public static final short SHORT_96 = 16399;
    public static final short SHORT_97 = 16400;
    /**
     * These are two more 21/99 pairs, equal to those in SHORT_24 to SHORT_39.
     */
    public static final short SHORT_98 = 21;
    public static final short SHORT_99 = 99;
    public static final short SHORT_100 = 21;
    public static final short SHORT_101 = 99;
    /**
     * SHORT_102 to SHORT_123 pair the first values 21 to 30 with the second values 5, 6, 4 and
     * then mostly 1. The value 27 appears twice as a first value, in SHORT_114 and SHORT_116, and
     * the second time its partner SHORT_117 is 10.
     */
    public static final short SHORT_102 = 21;
    public static final short SHORT_103 = 5;
    public static final short SHORT_104 = 22;
    public static final short SHORT_105 = 6;
    public static final short SHORT_106 = 23;
    public static final short SHORT_107 = 4;
    public static final short SHORT_108 = 24;
    public static final short SHORT_109 = 1;
    public static final short SHORT_110 = 25;
    public static final short SHORT_111 = 1;
    public static final short SHORT_112 = 26;
    public static final short SHORT_113 = 1;
    public static final short SHORT_114 = 27;
    public static final short SHORT_115 = 1;
    public static final short SHORT_116 = 27;
    public static final short SHORT_117 = 10;
    public static final short SHORT_118 = 28;
    public static final short SHORT_119 = 1;
    public static final short SHORT_120 = 29;
    public static final short SHORT_121 = 1;
    public static final short SHORT_122 = 30;
    public static final short SHORT_123 = 1;
    /**
     * From here to SHORT_588, every value lies between 16399 and 16438 inclusive, which is 16438 −
     * 16399 + 1 = 40 distinct values. Within each run the value rises by exactly one per name.
     * SHORT_124 to SHORT_145 cover 16417 to 16438, 22 names for 22 values.
     */
    public static final short SHORT_124 = 16417;
    /**
     * Arithmetic on these values promotes to int in Java. SHORT_124 + 1 is the int 16418, and
     * storing it back in a short needs an explicit (short) cast.
     */
    public static final short SHORT_125 = 16418;
    public static final short SHORT_126 = 16419;
    public static final short SHORT_127 = 16420;
    public static final short SHORT_128 = 16421;
    public static final short SHORT_129 = 16422;
    public static final short SHORT_130 = 16423;
    public static final short SHORT_131 = 16424;
    public static final short SHORT_132 = 16425;
    public static final short SHORT_133 = 16426;
    public static final short SHORT_134 = 16427;
    public static final short SHORT_135 = 16428;
    public static final short SHORT_136 = 16429;
    public static final short SHORT_137 = 16430;
    public static final short SHORT_138 = 16431;
    public static final short SHORT_139 = 16432;
    public static final short SHORT_140 = 16433;
    public static final short SHORT_141 = 16434;
    public static final short SHORT_142 = 16435;
    public static final short SHORT_143 = 16436;
    public static final short SHORT_144 = 16437;
    public static final short SHORT_145 = 16438;
    /**
     * Every run that ends at 16438, except the one ending at SHORT_305, is followed by 16399. Such
     * a wrap follows next = 16399 + (value − 16399 + 1) mod 40, so 16438 gives 16399 + 40 mod 40 =
     * 16399. SHORT_146 to SHORT_149 hold 16399 to 16402.
     */
    public static final short SHORT_146 = 16399;
    public static final short SHORT_147 = 16400;
    public static final short SHORT_148 = 16401;
    public static final short SHORT_149 = 16402;
    /**
     * SHORT_150 restarts at 16401, so the values 16401 and 16402 are held by both SHORT_148–149
     * and SHORT_150–151. This run reaches 16408 at SHORT_157.
     */
    public static final short SHORT_150 = 16401;
    public static final short SHORT_151 = 16402;
    public static final short SHORT_152 = 16403;
    public static final short SHORT_153 = 16404;
    public static final short SHORT_154 = 16405;
    public static final short SHORT_155 = 16406;
    public static final short SHORT_156 = 16407;
    public static final short SHORT_157 = 16408;
    /**
     * SHORT_158 to SHORT_175 run from 16399 to 16416, 18 names for 18 values, with no value
     * skipped.
     */
    public static final short SHORT_158 = 16399;
    public static final short SHORT_159 = 16400;
    public static final short SHORT_160 = 16401;
    public static final short SHORT_161 = 16402;
    public static final short SHORT_162 = 16403;
    public static final short SHORT_163 = 16404;
    public static final short SHORT_164 = 16405;
    public static final short SHORT_165 = 16406;
    public static final short SHORT_166 = 16407;
    public static final short SHORT_167 = 16408;
    public static final short SHORT_168 = 16409;
    public static final short SHORT_169 = 16410;
    public static final short SHORT_170 = 16411;
    public static final short SHORT_171 = 16412;
    public static final short SHORT_172 = 16413;
    public static final short SHORT_173 = 16414;
    public static final short SHORT_174 = 16415;
    public static final short SHORT_175 = 16416;
    /**
     * SHORT_176 to SHORT_185 skip 16417 to 16428 and run from 16429 to 16438, the top ten values.
     */
    public static final short SHORT_176 = 16429;
    public static final short SHORT_177 = 16430;
    public static final short SHORT_178 = 16431;
    public static final short SHORT_179 = 16432;
    public static final short SHORT_180 = 16433;
    public static final short SHORT_181 = 16434;
    public static final short SHORT_182 = 16435;
    public static final short SHORT_183 = 16436;
    public static final short SHORT_184 = 16437;
    public static final short SHORT_185 = 16438;
    /**
     * The values wrap to 16399 here, and SHORT_186 to SHORT_201 climb to 16414, 16 names.
     */
    public static final short SHORT_186 = 16399;
    public static final short SHORT_187 = 16400;
    public static final short SHORT_188 = 16401;
    public static final short SHORT_189 = 16402;
    public static final short SHORT_190 = 16403;
    public static final short SHORT_191 = 16404;
    public static final short SHORT_192 = 16405;
    public static final short SHORT_193 = 16406;
    public static final short SHORT_194 = 16407;
    public static final short SHORT_195 = 16408;
    public static final short SHORT_196 = 16409;
    public static final short SHORT_197 = 16410;
    public static final short SHORT_198 = 16411;
    public static final short SHORT_199 = 16412;
    public static final short SHORT_200 = 16413;
    public static final short SHORT_201 = 16414;
    /**
     * SHORT_202 restarts at 16403 and runs to 16428 at SHORT_227. That is 227 − 202 + 1 = 26 names
     * and 16428 − 16403 + 1 = 26 values, so no step is skipped.
     */
    public static final short SHORT_202 = 16403;
    public static final short SHORT_203 = 16404;
    public static final short SHORT_204 = 16405;
    public static final short SHORT_205 = 16406;
    public static final short SHORT_206 = 16407;
    public static final short SHORT_207 = 16408;
    public static final short SHORT_208 = 16409;
    public static final short SHORT_209 = 16410;
    public static final short SHORT_210 = 16411;
    public static final short SHORT_211 = 16412;
    public static final short SHORT_212 = 16413;
    public static final short SHORT_213 = 16414;
    public static final short SHORT_214 = 16415;
    public static final short SHORT_215 = 16416;
    public static final short SHORT_216 = 16417;
    public static final short SHORT_217 = 16418;
    public static final short SHORT_218 = 16419;
    public static final short SHORT_219 = 16420;
    public static final short SHORT_220 = 16421;
    public static final short SHORT_221 = 16422;
    public static final short SHORT_222 = 16423;
    public static final short SHORT_223 = 16424;
    public static final short SHORT_224 = 16425;
    public static final short SHORT_225 = 16426;
    public static final short SHORT_226 = 16427;
    public static final short SHORT_227 = 16428;
    /**
     * SHORT_228 to SHORT_253 run from 16401 to 16426, another run of 26 names.
     */
    public static final short SHORT_228 = 16401;
    public static final short SHORT_229 = 16402;
    public static final short SHORT_230 = 16403;
    public static final short SHORT_231 = 16404;
    public static final short SHORT_232 = 16405;
    public static final short SHORT_233 = 16406;
    public static final short SHORT_234 = 16407;
    public static final short SHORT_235 = 16408;
    public static final short SHORT_236 = 16409;
    public static final short SHORT_237 = 16410;
    public static final short SHORT_238 = 16411;
    public static final short SHORT_239 = 16412;
    public static final short SHORT_240 = 16413;
    public static final short SHORT_241 = 16414;
    public static final short SHORT_242 = 16415;
    public static final short SHORT_243 = 16416;
    public static final short SHORT_244 = 16417;
    public static final short SHORT_245 = 16418;
    public static final short SHORT_246 = 16419;
    public static final short SHORT_247 = 16420;
    public static final short SHORT_248 = 16421;
    public static final short SHORT_249 = 16422;
    public static final short SHORT_250 = 16423;
    public static final short SHORT_251 = 16424;
    public static final short SHORT_252 = 16425;
    public static final short SHORT_253 = 16426;
    /**
     * SHORT_254 to SHORT_277 run from 16415 to 16438, 24 names, and end at the top value.
     */
    public static final short SHORT_254 = 16415;
    public static final short SHORT_255 = 16416;
    public static final short SHORT_256 = 16417;
    public static final short SHORT_257 = 16418;
    public static final short SHORT_258 = 16419;
    public static final short SHORT_259 = 16420;
    public static final short SHORT_260 = 16421;
    public static final short SHORT_261 = 16422;
    public static final short SHORT_262 = 16423;
    public static final short SHORT_263 = 16424;
    public static final short SHORT_264 = 16425;
    public static final short SHORT_265 = 16426;
    public static final short SHORT_266 = 16427;
    public static final short SHORT_267 = 16428;
    public static final short SHORT_268 = 16429;
    public static final short SHORT_269 = 16430;
    public static final short SHORT_270 = 16431;
    public static final short SHORT_271 = 16432;
    public static final short SHORT_272 = 16433;
    public static final short SHORT_273 = 16434;
    public static final short SHORT_274 = 16435;
    public static final short SHORT_275 = 16436;
    public static final short SHORT_276 = 16437;
    public static final short SHORT_277 = 16438;
    /**
     * SHORT_278 and SHORT_279 hold only 16399 and 16400, and then SHORT_280 jumps forward to
     * 16413.
     */
    public static final short SHORT_278 = 16399;
    public static final short SHORT_279 = 16400;
    /**
     * SHORT_280 to SHORT_305 run from 16413 to 16438. This is the one run ending at 16438 that is
     * not followed by 16399, because SHORT_306 restarts at 16427.
     */
    public static final short SHORT_280 = 16413;
    public static final short SHORT_281 = 16414;
    public static final short SHORT_282 = 16415;
    public static final short SHORT_283 = 16416;
    public static final short SHORT_284 = 16417;
    public static final short SHORT_285 = 16418;
    public static final short SHORT_286 = 16419;
    public static final short SHORT_287 = 16420;
    public static final short SHORT_288 = 16421;
    public static final short SHORT_289 = 16422;
    public static final short SHORT_290 = 16423;
    public static final short SHORT_291 = 16424;
    public static final short SHORT_292 = 16425;
    public static final short SHORT_293 = 16426;
    public static final short SHORT_294 = 16427;
    public static final short SHORT_295 = 16428;
    public static final short SHORT_296 = 16429;
    public static final short SHORT_297 = 16430;
    public static final short SHORT_298 = 16431;
    public static final short SHORT_299 = 16432;
    public static final short SHORT_300 = 16433;
    public static final short SHORT_301 = 16434;
    public static final short SHORT_302 = 16435;
    public static final short SHORT_303 = 16436;
    public static final short SHORT_304 = 16437;
    public static final short SHORT_305 = 16438;
    /**
     * SHORT_306 to SHORT_317 run from 16427 to 16438, repeating the top twelve values of the run
     * before.
     */
    public static final short SHORT_306 = 16427;
    public static final short SHORT_307 = 16428;
    public static final short SHORT_308 = 16429;
    public static final short SHORT_309 = 16430;
    public static final short SHORT_310 = 16431;
    public static final short SHORT_311 = 16432;
    public static final short SHORT_312 = 16433;
    public static final short SHORT_313 = 16434;
    public static final short SHORT_314 = 16435;
    public static final short SHORT_315 = 16436;
    public static final short SHORT_316 = 16437;
    public static final short SHORT_317 = 16438;
    /**
     * SHORT_318 to SHORT_331 run from 16399 to 16412, 14 names.
     */
    public static final short SHORT_318 = 16399;
    public static final short SHORT_319 = 16400;
    public static final short SHORT_320 = 16401;
    public static final short SHORT_321 = 16402;
    public static final short SHORT_322 = 16403;
    public static final short SHORT_323 = 16404;
    public static final short SHORT_324 = 16405;
    public static final short SHORT_325 = 16406;
    public static final short SHORT_326 = 16407;
    public static final short SHORT_327 = 16408;
    public static final short SHORT_328 = 16409;
    public static final short SHORT_329 = 16410;
    public static final short SHORT_330 = 16411;
    public static final short SHORT_331 = 16412;
    /**
     * SHORT_332 to SHORT_345 run from 16425 to 16438, 14 names, and then wrap.
     */
    public static final short SHORT_332 = 16425;
    public static final short SHORT_333 = 16426;
    public static final short SHORT_334 = 16427;
    public static final short SHORT_335 = 16428;
    public static final short SHORT_336 = 16429;
    public static final short SHORT_337 = 16430;
    public static final short SHORT_338 = 16431;
    public static final short SHORT_339 = 16432;
    public static final short SHORT_340 = 16433;
    public static final short SHORT_341 = 16434;
    public static final short SHORT_342 = 16435;
    public static final short SHORT_343 = 16436;
    public static final short SHORT_344 = 16437;
    public static final short SHORT_345 = 16438;
    /**
     * SHORT_346 to SHORT_357 run from 16399 to 16410. SHORT_358 then restarts at 16399 without
     * first reaching 16438.
     */
    public static final short SHORT_346 = 16399;
    public static final short SHORT_347 = 16400;
    public static final short SHORT_348 = 16401;
    public static final short SHORT_349 = 16402;
    public static final short SHORT_350 = 16403;
    public static final short SHORT_351 = 16404;
    public static final short SHORT_352 = 16405;
    public static final short SHORT_353 = 16406;
    public static final short SHORT_354 = 16407;
    public static final short SHORT_355 = 16408;
    public static final short SHORT_356 = 16409;
    public static final short SHORT_357 = 16410;
    /**
     * SHORT_358 to SHORT_383 run from 16399 to 16424, 26 names.
     */
    public static final short SHORT_358 = 16399;
    public static final short SHORT_359 = 16400;
    public static final short SHORT_360 = 16401;
    public static final short SHORT_361 = 16402;
    public static final short SHORT_362 = 16403;
    public static final short SHORT_363 = 16404;
    public static final short SHORT_364 = 16405;
    public static final short SHORT_365 = 16406;
    public static final short SHORT_366 = 16407;
    public static final short SHORT_367 = 16408;
    public static final short SHORT_368 = 16409;
    public static final short SHORT_369 = 16410;
    public static final short SHORT_370 = 16411;
    public static final short SHORT_371 = 16412;
    public static final short SHORT_372 = 16413;
    public static final short SHORT_373 = 16414;
    public static final short SHORT_374 = 16415;
    public static final short SHORT_375 = 16416;
    public static final short SHORT_376 = 16417;
    public static final short SHORT_377 = 16418;
    public static final short SHORT_378 = 16419;
    public static final short SHORT_379 = 16420;
    public static final short SHORT_380 = 16421;
    public static final short SHORT_381 = 16422;
    public static final short SHORT_382 = 16423;
    public static final short SHORT_383 = 16424;
    /**
     * Only the top two values, 16437 and 16438, appear here before the wrap at SHORT_386.
     */
    public static final short SHORT_384 = 16437;
    public static final short SHORT_385 = 16438;
    /**
     * SHORT_386 to SHORT_409 run from 16399 to 16422, 24 names.
     */
    public static final short SHORT_386 = 16399;
    public static final short SHORT_387 = 16400;
    public static final short SHORT_388 = 16401;
    public static final short SHORT_389 = 16402;
    public static final short SHORT_390 = 16403;
    public static final short SHORT_391 = 16404;
    public static final short SHORT_392 = 16405;
    public static final short SHORT_393 = 16406;
    public static final short SHORT_394 = 16407;
    public static final short SHORT_395 = 16408;
    public static final short SHORT_396 = 16409;
    public static final short SHORT_397 = 16410;
    public static final short SHORT_398 = 16411;
    public static final short SHORT_399 = 16412;
    public static final short SHORT_400 = 16413;
    public static final short SHORT_401 = 16414;
    public static final short SHORT_402 = 16415;
    public static final short SHORT_403 = 16416;
    public static final short SHORT_404 = 16417;
    public static final short SHORT_405 = 16418;
    public static final short SHORT_406 = 16419;
    public static final short SHORT_407 = 16420;
    public static final short SHORT_408 = 16421;
    public static final short SHORT_409 = 16422;
    /**
     * SHORT_410 to SHORT_435 run from 16411 to 16436, stopping two below the top value. SHORT_436
     * then steps back to 16409.
     */
    public static final short SHORT_410 = 16411;
    public static final short SHORT_411 = 16412;
    public static final short SHORT_412 = 16413;
    public static final short SHORT_413 = 16414;
    public static final short SHORT_414 = 16415;
    public static final short SHORT_415 = 16416;
    public static final short SHORT_416 = 16417;
    public static final short SHORT_417 = 16418;
    public static final short SHORT_418 = 16419;
    public static final short SHORT_419 = 16420;
    public static final short SHORT_420 = 16421;
    public static final short SHORT_421 = 16422;
    public static final short SHORT_422 = 16423;
    public static final short SHORT_423 = 16424;
    public static final short SHORT_424 = 16425;
    public static final short SHORT_425 = 16426;
    public static final short SHORT_426 = 16427;
    public static final short SHORT_427 = 16428;
    public static final short SHORT_428 = 16429;
    public static final short SHORT_429 = 16430;
    public static final short SHORT_430 = 16431;
    public static final short SHORT_431 = 16432;
    public static final short SHORT_432 = 16433;
    public static final short SHORT_433 = 16434;
    public static final short SHORT_434 = 16435;
    public static final short SHORT_435 = 16436;
    /**
     * SHORT_436 to SHORT_461 run from 16409 to 16434, 26 names, and SHORT_462 steps back to 16423.
     */
    public static final short SHORT_436 = 16409;
    public static final short SHORT_437 = 16410;
    public static final short SHORT_438 = 16411;
    public static final short SHORT_439 = 16412;
    public static final short SHORT_440 = 16413;
    public static final short SHORT_441 = 16414;
    public static final short SHORT_442 = 16415;
    public static final short SHORT_443 = 16416;
    public static final short SHORT_444 = 16417;
    public static final short SHORT_445 = 16418;
    public static final short SHORT_446 = 16419;
    public static final short SHORT_447 = 16420;
    public static final short SHORT_448 = 16421;
    public static final short SHORT_449 = 16422;
    public static final short SHORT_450 = 16423;
    public static final short SHORT_451 = 16424;
    public static final short SHORT_452 = 16425;
    public static final short SHORT_453 = 16426;
    public static final short SHORT_454 = 16427;
    public static final short SHORT_455 = 16428;
    public static final short SHORT_456 = 16429;
    public static final short SHORT_457 = 16430;
    public static final short SHORT_458 = 16431;
    public static final short SHORT_459 = 16432;
    public static final short SHORT_460 = 16433;
    public static final short SHORT_461 = 16434;
    /**
     * SHORT_462 to SHORT_477 run from 16423 to 16438, 16 names, and then wrap.
     */
    public static final short SHORT_462 = 16423;
    public static final short SHORT_463 = 16424;
    public static final short SHORT_464 = 16425;
    public static final short SHORT_465 = 16426;
    public static final short SHORT_466 = 16427;
    public static final short SHORT_467 = 16428;
    public static final short SHORT_468 = 16429;
    public static final short SHORT_469 = 16430;
    public static final short SHORT_470 = 16431;
    public static final short SHORT_471 = 16432;
    public static final short SHORT_472 = 16433;
    public static final short SHORT_473 = 16434;
    public static final short SHORT_474 = 16435;
    public static final short SHORT_475 = 16436;
    public static final short SHORT_476 = 16437;
    public static final short SHORT_477 = 16438;
    /**
     * SHORT_478 to SHORT_487 run from 16399 to 16408 before SHORT_488 jumps to 16421.
     */
    public static final short SHORT_478 = 16399;
    public static final short SHORT_479 = 16400;
    public static final short SHORT_480 = 16401;
    public static final short SHORT_481 = 16402;
    public static final short SHORT_482 = 16403;
    public static final short SHORT_483 = 16404;
    public static final short SHORT_484 = 16405;
    public static final short SHORT_485 = 16406;
    public static final short SHORT_486 = 16407;
    public static final short SHORT_487 = 16408;
    /**
     * SHORT_488 to SHORT_505 run from 16421 to 16438, 18 names.
     */
    public static final short SHORT_488 = 16421;
    public static final short SHORT_489 = 16422;
    public static final short SHORT_490 = 16423;
    public static final short SHORT_491 = 16424;
    public static final short SHORT_492 = 16425;
    public static final short SHORT_493 = 16426;
    public static final short SHORT_494 = 16427;
    public static final short SHORT_495 = 16428;
    public static final short SHORT_496 = 16429;
    public static final short SHORT_497 = 16430;
    public static final short SHORT_498 = 16431;
    public static final short SHORT_499 = 16432;
    public static final short SHORT_500 = 16433;
    public static final short SHORT_501 = 16434;
    public static final short SHORT_502 = 16435;
    public static final short SHORT_503 = 16436;
    public static final short SHORT_504 = 16437;
    public static final short SHORT_505 = 16438;
    /**
     * SHORT_506 to SHORT_513 run from 16399 to 16406, 8 names.
     */
    public static final short SHORT_506 = 16399;
    public static final short SHORT_507 = 16400;
    public static final short SHORT_508 = 16401;
    public static final short SHORT_509 = 16402;
    public static final short SHORT_510 = 16403;
    public static final short SHORT_511 = 16404;
    public static final short SHORT_512 = 16405;
    public static final short SHORT_513 = 16406;
    /**
     * SHORT_514 to SHORT_517 hold the top four values, 16435 to 16438.
     */
    public static final short SHORT_514 = 16435;
    public static final short SHORT_515 = 16436;
    public static final short SHORT_516 = 16437;
    public static final short SHORT_517 = 16438;
    /**
     * SHORT_518 to SHORT_539 run from 16399 to 16420, 22 names.
     */
    public static final short SHORT_518 = 16399;
    public static final short SHORT_519 = 16400;
    public static final short SHORT_520 = 16401;
    public static final short SHORT_521 = 16402;
    public static final short SHORT_522 = 16403;
    public static final short SHORT_523 = 16404;
    public static final short SHORT_524 = 16405;
    public static final short SHORT_525 = 16406;
    public static final short SHORT_526 = 16407;
    public static final short SHORT_527 = 16408;
    public static final short SHORT_528 = 16409;
    public static final short SHORT_529 = 16410;
    public static final short SHORT_530 = 16411;
    public static final short SHORT_531 = 16412;
    public static final short SHORT_532 = 16413;
    public static final short SHORT_533 = 16414;
    public static final short SHORT_534 = 16415;
    public static final short SHORT_535 = 16416;
    public static final short SHORT_536 = 16417;
    public static final short SHORT_537 = 16418;
    public static final short SHORT_538 = 16419;
    public static final short SHORT_539 = 16420;
    /**
     * SHORT_540 to SHORT_545 hold the top six values, 16433 to 16438.
     */
    public static final short SHORT_540 = 16433;
    public static final short SHORT_541 = 16434;
    public static final short SHORT_542 = 16435;
    public static final short SHORT_543 = 16436;
    public static final short SHORT_544 = 16437;
    public static final short SHORT_545 = 16438;
    /**
     * SHORT_546 to SHORT_550 restart twice in a row: 16399, 16400, 16399, 16400, 16399.
     */
    public static final short SHORT_546 = 16399;
    public static final short SHORT_547 = 16400;
    public static final short SHORT_548 = 16399;
    public static final short SHORT_549 = 16400;
    public static final short SHORT_550 = 16399;
    /**
     * SHORT_551 to SHORT_559 run from 16399 to 16407, 9 names.
     */
    public static final short SHORT_551 = 16399;
    public static final short SHORT_552 = 16400;
    public static final short SHORT_553 = 16401;
    public static final short SHORT_554 = 16402;
    public static final short SHORT_555 = 16403;
    public static final short SHORT_556 = 16404;
    public static final short SHORT_557 = 16405;
    public static final short SHORT_558 = 16406;
    public static final short SHORT_559 = 16407;
    /**
     * SHORT_560, SHORT_561 and SHORT_562 all hold 16399, the lowest value of the block, so they
     * compare equal to each other and to every other name holding 16399.
     */
    public static final short SHORT_560 = 16399;
    public static final short SHORT_561 = 16399;
    public static final short SHORT_562 = 16399;
    /**
     * The last run, SHORT_563 to SHORT_588, covers 16407 to 16432 with 588 − 563 + 1 = 26 names,
     * so the class ends six below the top value of 16438.
     */
    public static final short SHORT_563 = 16407;
    public static final short SHORT_564 = 16408;
    public static final short SHORT_565 = 16409;
    public static final short SHORT_566 = 16410;
    public static final short SHORT_567 = 16411;
    public static final short SHORT_568 = 16412;
    public static final short SHORT_569 = 16413;
    public static final short SHORT_570 = 16414;
    public static final short SHORT_571 = 16415;
    public static final short SHORT_572 = 16416;
    public static final short SHORT_573 = 16417;
    public static final short SHORT_574 = 16418;
    public static final short SHORT_575 = 16419;
    public static final short SHORT_576 = 16420;
    public static final short SHORT_577 = 16421;
    public static final short SHORT_578 = 16422;
    public static final short SHORT_579 = 16423;
    public static final short SHORT_580 = 16424;
    public static final short SHORT_581 = 16425;
    public static final short SHORT_582 = 16426;
    public static final short SHORT_583 = 16427;
    public static final short SHORT_584 = 16428;
    public static final short SHORT_585 = 16429;
    public static final short SHORT_586 = 16430;
    public static final short SHORT_587 = 16431;
    public static final short SHORT_588 = 16432;
}
