/*
 * Holds the parameters of one shaping step and encodes them as a "Form<id>(...)" text command. The
 * fields are filled through the setters, and ShapeEncode chooses the argument list according to
 * flagtype. A new instance has ortotst 1, name "Forms" and every other field at zero.
 */
package ru.normevio.androidapp;

public class Shape{
    private int id;							    //для поиска в базе
    private int flagtype;
    //1-паралельный перенос точки
    //2-выбор ближайшей к нормали точки угла
    //3-выбор точки с минимальным углом
    //4-отрезок из точки
    //5-пересечение перпендикуляров из точки
    //7-отрезок из точки перпендикулярно грани
    //8-проекция на диагональ четырехугольник или прямоугольник
    //9-поворот точки (заполнить высоту)
    //11-построение горизонтала (все точки,можно их вводить если флажок 0)
    private int place;							//при выборе точек где указывать единицу та точка не мещятся
    private int numpik;							//номер этого угла
    private int baseangle;					    //привязка от угла или диагонали
    //от 0 до	РАЗМЕР-1
    private double shift1;
    private double shift2;
    private double shift3;
    private double sidea;						//-если пересечение от порвого перпендикуляра.. то это свой
    //-если отрезок из угла.. то это его длина(если 0 ищем за ним)
    private double sideb;						//если отрезок то это его угол (если 0 ищем перпендикулчр из точки)
    private int ortotst;						//если 1 отступ длинной линии соед со следующим если 0 то нормальный
    /**
     * Written into the command only when flagtype is 8.
     */
    private int  type;
    /**
     * The name is never part of the encoded command.
     */
    private String name;                        //имя t быстрой кноки действия замера

    public Shape (){
        id=0;
        flagtype = 0;
        place = 0;
        numpik = 0;
        shift1 =0.0;
        shift2 = 0.0;
        shift3 = 0.0;
        sidea=0.0;
        sideb=0.0;
        ortotst=1;
        type=0;
        baseangle=0;
        name="Forms";
    }

    public int  getId()					{	return id;	}
    public void setId(int val)			{	id = val;	}

    public int  getType()				{	return  type;	}
    public void    setType(int val)		{	type = val;		}

    public int  getOrtotst()			{		return  ortotst;	}
    public void    setOrtotst(int val)	{		ortotst = val;		}

    public int 	getPlace()				{					return 	place;			}
    public void	setPlace(int val)		{					place=val;					}

    public int  getNumpik()				{				return  numpik;				}
    public void    setNumpik(int val)		{			numpik = val;				}

    public int 	getFlagtype()			{				return 	flagtype;			}
    public void	setFlagtype(int val)	{				flagtype=val;				}

    public int 	 getBaseangle()		{			return 	baseangle;			}
    public void  setBaseangle(int val)		{		baseangle=val;				}

    public double getShift1 ()		{		return	shift1;			}
    public void   setShift1 (double val)	{		shift1=val;				}

    public double  getShift2()		{		return shift2;					}
    public void   setShift2(double val)   {	shift2 = val;						}

    public double  getShift3()		{		return shift3;					}
    public void   setShift3(double val)   {	shift3 = val;						}

    public double getSidea()				{			return sidea;				}
    public void setSidea(double val)		{			sidea=val;					}

    public double getSideb()				{			return sideb;				}
    public void setSideb(double val)		{			sideb=val;					}

    public String getName()				{			return name;				}
    public void setName(String val)		{			name=val;					}

    public String ShapeEncode(){
        String out="";
        String otst="";
        // Only case 11 uses Nang, and it recomputes it. The (int) cast truncates toward zero: with
        // shift1 4.7 and baseangle 1, Nang is 3.
        int Nang=(int)shift1-baseangle;
        // The default is ten arguments: flagtype, place, numpik, baseangle, shift1, shift2,
        // shift3, sidea, sideb and ortotst. This string is returned for every flagtype without a
        // case below, such as 2, 3, 5, 7 or 9. Double.toString always writes a dot as decimal
        // separator.
        out="Form"+Integer.toString(id)+"("+Integer.toString(flagtype) +","+Integer.toString(place)
                +","+ Integer.toString(numpik)+","
                +Integer.toString(baseangle)+","+
                Double.toString(shift1).replace(',', '.')+","
                +Double.toString(shift2).replace(',', '.')+","
                +Double.toString(shift3).replace(',', '.')+","
                +Double.toString(sidea).replace(',', '.')+","
                +Double.toString(sideb).replace(',', '.')+","
                +Integer.toString(ortotst)+
                ");";
        switch (flagtype){
            // place and numpik are written as 0, followed by baseangle, shift1 and shift2, then
            // shift2 repeated Nang times with a trailing comma after each. For example, id 2,
            // baseangle 0, shift1 3 and shift2 1.5 give "Form2(11,0,0,0,3.0,1.5,1.5,1.5,1.5,);".
            // When Nang is zero or negative, the string ends in ",);".
            case 11:		//нивелировка всех точек
                Nang=(int)shift1-baseangle;
                for(int i=0;i<Nang;i++){
                    otst+=Double.toString(shift2).replace(',', '.')+",";
                }
                out="Form"+Integer.toString(id)+"("+Integer.toString(flagtype) +","
                        +Integer.toString(0)+","+ Integer.toString(0)+","
                        +Integer.toString(baseangle)+","+
                        Double.toString(shift1).replace(',', '.')+","
                        +Double.toString(shift2).replace(',', '.')+","
                        +otst+");";
                break;
            case 8:		//проекция на диагональ
                // Same as the default list, with type appended as an eleventh argument.
                out="Form"+Integer.toString(id)+"("+Integer.toString(flagtype) +","
                        +Integer.toString(place)+","+ Integer.toString(numpik)+","
                        +Integer.toString(baseangle)+","+
                        Double.toString(shift1).replace(',', '.')+","
                        +Double.toString(shift2).replace(',', '.')+","
                        +Double.toString(shift3).replace(',', '.')+","
                        +Double.toString(sidea).replace(',', '.')+","
                        +Double.toString(sideb).replace(',', '.')+","
                        +Integer.toString(ortotst)
                        +","+Integer.toString(type)+
                        ");";
                break;
            case 4:		//простоий отрезок
                // Nine arguments: the default list without ortotst.
                out="Form"+Integer.toString(id)+"("+Integer.toString(flagtype) +","
                        +Integer.toString(place)+","+ Integer.toString(numpik)+","
                        +Integer.toString(baseangle)+","+
                        Double.toString(shift1).replace(',', '.')+","
                        +Double.toString(shift2).replace(',', '.')+","
                        +Double.toString(shift3).replace(',', '.')+","
                        +Double.toString(sidea).replace(',', '.')+","
                        +Double.toString(sideb).replace(',', '.')+
                        ");";
                break;
            case 1:		//смещение-движение точки
                // Builds exactly the same ten-argument string as the default.
                out="Form"+Integer.toString(id)+"("+Integer.toString(flagtype) +","
                        +Integer.toString(place)+","+ Integer.toString(numpik)+","
                        +Integer.toString(baseangle)+","+
                        Double.toString(shift1).replace(',', '.')+","
                        +Double.toString(shift2).replace(',', '.')+","
                        +Double.toString(shift3).replace(',', '.')+","
                        +Double.toString(sidea).replace(',', '.')+","
                        +Double.toString(sideb).replace(',', '.')+","
                        +Integer.toString(ortotst)+
                        ");";
                break;
        }
        return out;
    }
}
